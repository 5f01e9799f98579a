/*
 * Shows one fire alarm's details and sends a written description to recipients the user picks.
 * initFindView reads the user id from preferences and the alarm id and preset text from the
 * intent, then makes two NetworkUtils requests whose replies arrive on MyHandler. Message 1 fills
 * the alarm and weather views, message 3 fills the shared Data list and binds GridAdapter to it,
 * and message 5 opens the success dialog. The grid's checkboxes set each entry's "isChoose" flag,
 * and onClick joins the chosen ids for sendAdvinceMessage. After the first layout, the description
 * is rewrapped once to the field's width.
 */
package com.britelin.spt.mobile.activity.Fire;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FireMessagePushActivity extends BaseActivity implements View.OnClickListener {

    private Button firemessagepushbt;//信息推送
    private EditText fmpexplain;//火情描述
    private TextView fmprainfall;//降雨量
    private TextView fmphumidity;//湿度
    private TextView fmptemperature;//温度
    private TextView fmpwinddirection;//风向
    private TextView fmpwind;//风速
    private TextView fmplittleclass;//区划
    private TextView fmpdistance;//距离
    private TextView fmpposition;//位置信息
    private TextView fmpwarningtime;//告警时间
    private TextView fmpdevicename;//设备名称
    private MyHandler myHandler;
    private SharedPreferences preferences;
    /**
     * Server base address, passed to every NetworkUtils call in this class.
     */
    private String url;
    private GridView firemessagegv;//告警人员选择
    private GridAdapter adapter;
    /**
     * Replaced by the intent extra in initFindView, so it is null when the extra is absent.
     */
    private String alarmFireId = "";
    /**
     * Empty string when no "user_id" is stored under "user_info".
     */
    private String userId;
    private TextView firemsptextsizetv;//提示字数
    // 火情描述最大字数
    private int maxlengh = 500;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_fire_message_push, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("火情推送");
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.setVisibility(View.GONE);
        mBgIV.setVisibility(View.GONE);
        // Runs before the intent text is set, so the TextWatcher is already attached and the
        // counter updates for the preset text.
        initView();
        preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        alarmFireId = getIntent().getStringExtra("alarmFireId");
        fmpexplain.setText(getIntent().getStringExtra("smsContent"));
        // Wrapping needs the real view width, which is 0 until layout, so it is deferred to the
        // first global layout.
        fmpexplain.getViewTreeObserver().addOnGlobalLayoutListener(new OnTvGlobalLayoutListener());
        url = getResources().getString(R.string.web_server_url);
        myHandler = new MyHandler();
        // Both replies come back on the same handler and are told apart by msg.what.
        NetworkUtils.getByAlarmFireId(url, alarmFireId, getResources().getString(R.string.control_pictures), myHandler);
        NetworkUtils.sendAdminUser(url, getResources().getString(R.string.control_pictures), myHandler);
    }

    // 信息推送内容自动换行
    private String autoSplitText(final TextView tv) {
        // Rewraps text to the view's inner width (width minus left and right padding). Source
        // lines that fit are kept whole; longer ones are measured char by char and a newline goes
        // in before the char that overflows. Example with width 100 and 30px chars, "abcd": a=30,
        // b=60, c=90, d=120>100, so "\n" is added, the width resets and cnt steps back so d is
        // measured again, giving "abc\nd".
        final String rawText = tv.getText().toString();
        // 原始文本
        final Paint tvPaint = tv.getPaint();
        // paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft()
                - tv.getPaddingRight();
        // 控件可用宽度
        final String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        // 分行

        final StringBuilder sbNewText = new StringBuilder();
        for (final String rawTextLine : rawTextLines) {

            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                sbNewText.append(rawTextLine);

            } else {
                // 如果整行宽度超过控件可用宽度，则按字符测量，断行
                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    final char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --cnt;
                    }

                }

            }
            // Every source line gets a trailing "\n" here; the extra one is trimmed below.
            sbNewText.append("\n");

        }
        // 移除结尾多余的\n
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);

        }
        final String afterText = sbNewText.toString();

        return afterText;

    }

    private class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        public void onGlobalLayout() {
            // Removed first so that the setText below, which causes another layout, does not
            // rewrap the text again.
            fmpexplain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            String newText = autoSplitText(fmpexplain);

            // An empty result leaves the field as it was.
            if (!TextUtils.isEmpty(newText)) {
                fmpexplain.setText(newText);
            }
        }
    }


    /**
     * Called from message 3 after Data is filled; the adapter holds the same list object, so later
     * flag changes show after notifyDataSetChanged.
     */
    private void initDate() {
        adapter = new GridAdapter(this, Data);
        firemessagegv.setAdapter(adapter);
    }

    private void initView() {
        firemsptextsizetv = (TextView) findViewById(R.id.firemsptextsizetv);
        fmpexplain = (EditText) findViewById(R.id.fmpexplain);
        fmprainfall = (TextView) findViewById(R.id.fmprainfall);
        fmphumidity = (TextView) findViewById(R.id.fmphumidity);
        fmptemperature = (TextView) findViewById(R.id.fmptemperature);
        fmpwinddirection = (TextView) findViewById(R.id.fmpwinddirection);
        fmpwind = (TextView) findViewById(R.id.fmpwind);
        fmplittleclass = (TextView) findViewById(R.id.fmplittleclass);
        fmpdistance = (TextView) findViewById(R.id.fmpdistance);
        fmpposition = (TextView) findViewById(R.id.fmpposition);
        fmpwarningtime = (TextView) findViewById(R.id.fmpwarningtime);
        fmpdevicename = (TextView) findViewById(R.id.fmpdevicename);
        firemessagegv = (GridView) findViewById(R.id.firemessagegv);
        firemessagepushbt = (Button) findViewById(R.id.firemessagepushbt);
        firemessagepushbt.setOnClickListener(this);
        firemsptextsizetv.setText("0/" + maxlengh);
        // 限制输入长度并显示已输入字数
        fmpexplain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlengh) {}});
        fmpexplain.addTextChangedListener(new TextWatcher() {

            private CharSequence editlengh;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Holds the whole current text; afterTextChanged shows its length, for example
                // "12/500".
                editlengh = s;

            }

            @Override
            public void afterTextChanged(Editable s) {

                firemsptextsizetv.setText(editlengh.length() + "/" + maxlengh);
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.firemessagepushbt:
                String data = "";
                // Builds a comma-separated id list, e.g. chosen ids "3" and "7" give "3,7,",
                // trimmed to "3,7" below.
                for (int i = 0; i < Data.size(); i++) {
                    if ((boolean) Data.get(i).get("isChoose")) {
                        data += Data.get(i).get("id") + ",";
                    }
                }
                // Empty means no recipient was ticked, so nothing is sent.
                if (data.equals("")) {
                    Toast.makeText(this, "必须选择接收人员!", Toast.LENGTH_SHORT).show();
                } else {
                    data = data.substring(0, data.length() - 1);
                    Log.e("name", "" + data);
                    NetworkUtils.sendAdvinceMessage("" + fmpexplain.getText(), alarmFireId, url, userId,
                            getResources().getString(R.string.control_pictures), data, myHandler);

                }
                break;

        }
    }

    //    风向数字转文字
    public String getFwByAngle(double fwj) {
        String fw = "";
        if (Double.isNaN(fwj)) {
            return fw;
        }
        if (fwj == 0.0 || fwj == 360) {
            fw = "正北方向";
        } else {
            if (fwj == 90) {
                // 正东
                fw = "正东方向";
            } else {
                if (fwj == 180) {
                    //正南
                    fw = "正南方向";
                } else {
                    if (fwj == 270) {
                        fw = "正西方向";
                    } else {
                        if (fwj > 0 && fwj < 90) {
                            //东北方向
                            fw = "东北方向";
                        } else {
                            if (fwj > 90 && fwj < 180) {
                                //东南方向
                                fw = "东南方向";
                            } else {
                                if (fwj > 180 && fwj < 270) {
                                    //西南方向
                                    fw = "西南方向";
                                } else {
                                    if (fwj > 270 && fwj < 360) {
                                        //西北方向
                                        fw = "西北方向";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return fw;
    }


    /**
     * Handles the replies to the requests made in initFindView and onClick, keyed by msg.what.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    Toast.makeText(FireMessagePushActivity.this, "获取任务数据异常,服务器出错", Toast.LENGTH_SHORT).show();
                    break;
                case -5:
                    Toast.makeText(FireMessagePushActivity.this, "推送失败,服务器异常!", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Here msg.obj is cast straight to a JSONObject, while message 3 parses it
                    // from its string form.
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject AlarmInfo = data.getJSONObject("AlarmInfo");
                    JSONObject Meteorology = data.getJSONObject("Meteorology");
//                    设备名称
                    fmpdevicename.setText(AlarmInfo.getString("fireName"));
//                    告警时间
                    fmpwarningtime.setText(AlarmInfo.getString("createDate"));
//                    经纬度获取
                    String lo = AlarmInfo.getString("lon");
                    String la = AlarmInfo.getString("lat");
                    // Only lon is tested; when it is non-empty, both coordinates are parsed and
                    // shown to 4 decimals, e.g. 120.123456 shows as 120.1235.
                    if (!lo.equals("")) {
                        double lat = Double.parseDouble(la);
                        double lon = Double.parseDouble(lo);
                        fmpposition.setText(AlarmInfo.getString("irName") + new DecimalFormat("0.0000").format(lon) + "/" + new DecimalFormat("0.0000").format(lat));
                    } else {
                        fmpposition.setText(AlarmInfo.getString("irName") + AlarmInfo.getString("lon") + "/" + AlarmInfo.getString("lat"));
                    }
//                    距离
                    fmpdistance.setText(AlarmInfo.getString("distance") + "米");
//                   区划编号
                    fmplittleclass.setText(AlarmInfo.getString("classNumber"));
//                    风速
                    fmpwind.setText(Meteorology.getString("ws") + "m/s");
//                                    风向
                    String wdir = Meteorology.getString("wdir");
                    // Skips the direction when the field is missing, empty or the literal text
                    // "null".
                    if (wdir != null && !wdir.equals("") && !wdir.equals("null")) {
                        fmpwinddirection.setText(getFwByAngle(Double.parseDouble(wdir)));
                    }
//                                    温度
                    fmptemperature.setText(Meteorology.getString("airt") + "°C");
//                                    湿度
                    fmphumidity.setText(Meteorology.getString("rh") + "%");
//                                    降雨量
                    String um = Meteorology.getString("rain");
                    // A missing rain value or the text "null" is shown as 0mm.
                    if (um != null && !um.equals("null")) {
                        fmprainfall.setText(um + "mm");

                    } else {
                        fmprainfall.setText("0mm");
                    }


                    break;
                case 3:
                    try {
                        JSONObject jsonObject1 = JSON.parseObject(msg.obj + "");
                        JSONArray jsonArray = jsonObject1.getJSONArray("data");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject o = jsonArray.getJSONObject(i);
                            // Each entry stores name→id plus "name", "id" and an unticked
                            // "isChoose" flag, which the grid and onClick read.
                            Map<String, Object> map = new HashMap<>();
                            map.put(o.getString("name"), o.getString("id"));
                            map.put("name", o.getString("name"));
                            map.put("id", o.getString("id"));
                            map.put("isChoose", false);
                            Data.add(map);
                        }
                        // An exception before this line skips the binding, leaving the entries
                        // added so far in Data with no adapter set.
                        initDate();
                    } catch (Exception e) {

                    }
                    break;
                case 5:
                    dialog();
                    break;
            }
        }
    }

    /**
     * Shared recipient list: filled by message 3, shown and changed by GridAdapter, read by
     * onClick.
     */
    private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();

    /**
     * Shows one checkbox per recipient and writes each tick back to the matching Data entry's
     * "isChoose" flag.
     */
    class GridAdapter extends BaseAdapter {
        private Context context = null;
        private List<Map<String, Object>> data = null;
        boolean isCheck;

        public GridAdapter(Context context, List<Map<String, Object>> lst) {
            super();
            this.context = context;
            this.data = lst;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class Holder {
            CheckBox item_cb;

            public CheckBox getItem_cb() {
                return item_cb;
            }

            public void setItem_cb(CheckBox item_cb) {
                this.item_cb = item_cb;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so ticked state comes only from Data, not
            // from a reused view.
            convertView = getLayoutInflater().inflate(R.layout.item_firemessage_push, null);
            Holder holder = new Holder();
            holder.item_cb = (CheckBox) convertView.findViewById(R.id.firemessageman);
            // Only ticked entries are set; unticked ones keep the layout's default state.
            if ((boolean) Data.get(position).get("isChoose")) {
                holder.item_cb.setChecked((boolean) Data.get(position).get("isChoose"));
            }
            holder.item_cb.setText(data.get(position).get("name") + "");
            // The listener is attached after the state is restored, so the restore does not
            // trigger it.
            holder.item_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Matches by id, so every Data entry sharing that id gets the same flag;
                    // notifyDataSetChanged then redraws the grid from Data.
                    for (int i = 0; i < Data.size(); i++) {
                        if (data.get(position).get("id").equals(Data.get(i).get("id"))) {
                            if (isChecked) {
                                Data.get(i).put("isChoose", true);
                                GridAdapter.this.notifyDataSetChanged();
                            } else {
                                Data.get(i).put("isChoose", false);
                                GridAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Confirms a successful push: close and cancel only dismiss, while OK also finishes the
     * activity.
     */
    private void dialog() {
        View logOutView = getLayoutInflater().inflate(R.layout.infrared_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        TextView WarringMessageNewTv = (TextView) logOutView.findViewById(R.id.tv_warring_message_new);
        WarringMessageNewTv.setVisibility(View.GONE);
        warringMessageTV.setText("事件推送成功!");
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logOutWindow.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logOutWindow.dismiss();
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logOutWindow.dismiss();
                finish();
            }
        });
        logOutWindow.show();
    }

}
