/*
 * Lets the user enter one coordinate and hands it back to the calling screen as JSON text. Two
 * radio groups choose between geodetic and planar input and between decimal and
 * degree-minute-second entry. They switch the visible panels and record the choice in zbgs and
 * srys, which editable() reads when the save button is pressed. Text watchers hold each field to
 * its range while typing. The back key, the header menu and the cancel button all show the same
 * unsaved-coordinate dialog. The static helpers convert between decimal degrees,
 * degree-minute-second values and Gauss plane coordinates.
 */
package com.britelin.spt.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EdilonlatGotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The pattern keeps six fraction digits and needs no digit before the point, so 0.5 formats as
     * .500000.
     */
    DecimalFormat df = new DecimalFormat("#.000000");
    private RadioGroup zbgsrg;// 坐标格式选择框
    private RadioGroup srysrg;// 输入格式选择框
    private RadioButton ddrb;
    private RadioButton pmrb;
    private RadioButton sjzrb;
    private RadioButton dfmrb;
    private Button lonlatgotobc;
    private Button lonlatgotoqx;
    /**
     * Starts at the geodetic value, so editable() takes the geodetic branch until the user picks
     * another button. The text must equal the strings compared in editable(), or neither branch
     * runs.
     */
    private String zbgs = "CGCS大地坐标";
    /**
     * Only read inside the geodetic branch of editable(). Like zbgs, it must match the compared
     * strings exactly.
     */
    private String srys = "十进制格式";
    private LinearLayout ddzbll;
    private LinearLayout pmzbll;// 输入坐标系:平面坐标
    private LinearLayout sjzll;// 十进制经纬度
    private LinearLayout dfmll;//度分秒经纬度

    //大地经度
    private EditText sjzetjd;
    //大地纬度
    private EditText sjzetwd;
    //大地经度
    private EditText dfmjdd;
    private EditText dfmjdf;
    private EditText dfmjdm;
    //大地纬度
    private EditText dfmwdd;
    private EditText dfmwdf;
    private EditText dfmwdm;
    private EditText pmjdet;//平面大地dx
    private EditText pmwdet;//平面大地dy
    private EditText edibeizhu;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_edilonlat_goto, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Sets up the shared header from BaseActivity: hides the second menu and the background
        // image, and turns the first menu into an exit that asks for confirmation.
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增坐标");
        mBgIV.setVisibility(View.GONE);
        // This is the same dialog the back key and the cancel button show. OK dismisses it and
        // then finishes without a result, and cancel only dismisses it.
        mMenuOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(EdilonlatGotoActivity.this, layout, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView tvWarringMessage = (TextView) layout.findViewById(R.id.tv_warring_message);
                // Matches the dialog's bottom bar to the transparency value kept in
                // PatrolMainActivity.
                layout.findViewById(R.id.bottom).getBackground().setAlpha(PatrolMainActivity.transparency);
                TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);
                TextView tvOk = (TextView) layout.findViewById(R.id.tv_ok);
                tvWarringMessage.setText("你的坐标未保存");
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                    }
                });

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                        finish();
                    }
                });
                dialogWindow.show();
            }
        });

        // Both buttons are routed to this activity's onClick, which tells them apart by view id.
        lonlatgotobc =  findViewById(R.id.lonlatgotobc);
        lonlatgotobc.setOnClickListener(this);
        lonlatgotoqx =  findViewById(R.id.lonlatgotoqx);
        lonlatgotoqx.setOnClickListener(this);
        ddzbll = findViewById(R.id.ddzbll);
        pmzbll = findViewById(R.id.pmzbll);
        sjzll = findViewById(R.id.sjzll);
        dfmll = findViewById(R.id.dfmll);
        //大地
        sjzetjd = findViewById(R.id.sjzetjd);
        sjzetjd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips text that is empty or only "-", "." or "-.", which the regex matches and
                // which Double.parseDouble would reject.
                if (!("" + sjzetjd.getText()).matches("-?\\.?")) {
                    // After four characters with no point, the last one becomes the point, so
                    // typing 1165 leaves 116. with the cursor at the end. A leading minus counts
                    // toward the four, so -116 becomes -11. and the point is then placed by hand.
                    if (sjzetjd.getText().length() == 4 && !(("" + sjzetjd.getText()).contains("."))) {
                        sjzetjd.setText((("" + sjzetjd.getText()).substring(0, ("" + sjzetjd.getText()).length() - 1)) + ".");
                        sjzetjd.setSelection(4);  //sjzetjd显示的是.
                    } else if (Double.parseDouble(String.valueOf(sjzetjd.getText())) > 180) {
                        sjzetjd.setText("180.0000");
                    }
                }
            }
        });
        sjzetwd = findViewById(R.id.sjzetwd);
        sjzetwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!("" + sjzetwd.getText()).matches("-?\\.?")) {
                    // Same shape as the watcher above but with three characters and a limit of 90,
                    // so typing 395 becomes 39. and 95.5 becomes 90.0000.
                    if (sjzetwd.getText().length() == 3 && !(("" + sjzetwd.getText()).contains("."))) {
                        sjzetwd.setText((("" + sjzetwd.getText()).substring(0, ("" + sjzetwd.getText()).length() - 1)) + ".");
                        sjzetwd.setSelection(3);  //sjzetwd显示的是.
                    } else if (Double.parseDouble(String.valueOf(sjzetwd.getText())) > 90) {
                        sjzetwd.setText("90.0000");
                    }
                }
            }
        });

        dfmjdd = findViewById(R.id.dfmjdd);
        dfmjdd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The degree field is parsed as an integer. Values above 180 clamp to 180 and the
                // cursor goes after its three digits. The re-entered watcher sees 180 and leaves
                // it alone.
                if (!("" + dfmjdd.getText()).equals("")){
                    if (Integer.parseInt(String.valueOf(dfmjdd.getText())) > 180) {
                        dfmjdd.setText("180");
                        dfmjdd.setSelection(3);
                    }
                }
            }
        });

        dfmjdf = findViewById(R.id.dfmjdf);
        dfmjdf.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!("" + dfmjdf.getText()).equals("")){
                    // Minutes clamp to 60. Exactly 60 is allowed through and is later read by
                    // Dms2D as a full degree.
                    if (Integer.parseInt(String.valueOf(dfmjdf.getText())) > 60) {
                        dfmjdf.setText("60");
                        dfmjdf.setSelection(2);
                    }
                }
            }
        });

        dfmjdm = findViewById(R.id.dfmjdm);
        dfmjdm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Seconds may carry decimals. The regex skips empty text and a lone point before
                // Double.parseDouble, and anything above 60 becomes 60.
                if (!("" + dfmjdm.getText()).matches("\\.?")){
                    if (Double.parseDouble(String.valueOf(dfmjdm.getText())) > 60) {
                        dfmjdm.setText("60");
                        dfmjdm.setSelection(2);
                    }
                }
            }
        });

        dfmwdd = findViewById(R.id.dfmwdd);
        dfmwdd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!("" + dfmwdd.getText()).equals("")){
                    // Latitude degrees use the same integer clamp with 90 as the limit. The cursor
                    // is set to 2, the length of "90".
                    if (Integer.parseInt(String.valueOf(dfmwdd.getText())) > 90) {
                        dfmwdd.setText("90");
                        dfmwdd.setSelection(2);
                    }
                }
            }
        });

        dfmwdf = findViewById(R.id.dfmwdf);
        dfmwdf.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!("" + dfmwdf.getText()).equals("")){
                    if (Integer.parseInt(String.valueOf(dfmwdf.getText())) > 60) {
                        dfmwdf.setText("60");
                        dfmwdf.setSelection(2);
                    }
                }
            }
        });

        dfmwdm = findViewById(R.id.dfmwdm);
        dfmwdm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!("" + dfmwdm.getText()).matches("\\.?")){
                    if (Double.parseDouble(String.valueOf(dfmwdm.getText())) > 60) {
                        dfmwdm.setText("60");
                        dfmwdm.setSelection(2);
                    }
                }
            }
        });

        pmjdet = findViewById(R.id.pmjdet);
        pmwdet = findViewById(R.id.pmwdet);
        edibeizhu = findViewById(R.id.edibeizhu);
        zbgsrg = findViewById(R.id.zbgsrg);
        srysrg = findViewById(R.id.srysrg);

        // Shows either the geodetic or the planar panel and stores the matching label in zbgs.
        // Nothing is read until save, so the fields of the hidden panel keep their text.
        zbgsrg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.ddrb:
                        ddzbll.setVisibility(View.VISIBLE);
                        pmzbll.setVisibility(View.GONE);
                        zbgs = "CGCS大地坐标";
                        break;
                    case R.id.pmrb:
                        ddzbll.setVisibility(View.GONE);
                        pmzbll.setVisibility(View.VISIBLE);
                        zbgs = "CGCS平面坐标";
                        break;
                }
            }
        });

        // Switches between the decimal and the degree-minute-second panels and stores the label in
        // srys. This only changes the output when zbgs is geodetic.
        srysrg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.sjzrb:
                        sjzll.setVisibility(View.VISIBLE);
                        dfmll.setVisibility(View.GONE);
                        srys = "十进制格式";
                        break;
                    case R.id.dfmrb:
                        sjzll.setVisibility(View.GONE);
                        dfmll.setVisibility(View.VISIBLE);
                        srys = "度分秒格式";
                        break;
                }
            }
        });
    }

    /**
     * 点击返回键时提示坐标未保存
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the activity only closes through the dialog's
        // OK. Any other key returns false as not handled here.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.alert_dialog, null);
            final Dialog dialogWindow = ViewUtils.getDialog(EdilonlatGotoActivity.this, layout, false);
            dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView tvWarringMessage = (TextView) layout.findViewById(R.id.tv_warring_message);
            layout.findViewById(R.id.bottom).getBackground().setAlpha(PatrolMainActivity.transparency);
            TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);
            TextView tvOk = (TextView) layout.findViewById(R.id.tv_ok);
            tvWarringMessage.setText("你的坐标未保存");
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogWindow.dismiss();
                }
            });
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogWindow.dismiss();
                    finish();
                }
            });
            dialogWindow.show();
            return true;
        } else {
            return false;
        }

    }

    /**
     * Converts text shaped like 116°30′36″ into decimal degrees by splitting on the three marks:
     * 116 + 30/60 + 36/3600 = 116.51. If none of the marks is present the result is 0. An empty
     * part, as in 116°′36″, makes Double.parseDouble("") throw NumberFormatException to the
     * caller.
     */
    public static double Dms2D(String dms_data) {
        double D = 0;
        if (dms_data.contains("°") || dms_data.contains("′") || dms_data.contains("″")) {
            double d = Double.parseDouble(dms_data.split("°")[0]);
            double m = Double.parseDouble(dms_data.split("°")[1].split("′")[0]);
            double s = Double.parseDouble(dms_data.split("°")[1].split("′")[1].split("″")[0]);
            D = d + m / 60 + s / 60 / 60;
        }
        return D;
    }

    @Override
    public void onClick(View v) {
        // Save goes through editable(), and any exception it throws lands in the catch below. The
        // user then sees a toast and the screen stays open with no result set.
        switch (v.getId()) {
            case R.id.lonlatgotobc://信息完善,保存
                try{
                Intent intent = new Intent();
                // The JSON text from editable() travels in the "data" extra, and result code 2
                // tells the caller a coordinate came back.
                intent.putExtra("data", editable()+"");
                setResult(2, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "请输入正确的经纬度!!!", Toast.LENGTH_SHORT).show();
                    }
                break;
            // Shows the same unsaved-coordinate dialog as the back key, so cancelling always needs
            // a second confirmation.
            case R.id.lonlatgotoqx:
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(EdilonlatGotoActivity.this, layout, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView tvWarringMessage = (TextView) layout.findViewById(R.id.tv_warring_message);
                layout.findViewById(R.id.bottom).getBackground().setAlpha(PatrolMainActivity.transparency);
                TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);
                TextView tvOk = (TextView) layout.findViewById(R.id.tv_ok);
                tvWarringMessage.setText("你的坐标未保存");
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                    }
                });

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                        finish();
                    }
                });
                dialogWindow.show();
                break;
        }
    }

    /**
     * 经纬度转度分秒
     */
    public static Integer[] changeToDFMArray(double du) {
        // The array starts with three null entries and is only filled if the whole conversion
        // succeeds.
        Integer DFMArray[] = new Integer[3];
        try {
            // The integer part comes from the text of the double, cut at the point. For 116.51
            // that is 116, the fraction is about 0.51, the minutes are 30.6 truncated to 30, and
            // the seconds are about 36, giving [116, 30, 36].
            String etjd = "" + du;
            int zs = etjd.indexOf(".");
            String integer = etjd.substring(0, zs);// 获得整数部分
            // For negative input every part comes out negative. For example, -116.5 gives -116,
            // -30 and 0.
            double v = du - Integer.parseInt(integer);// 获得小数部分
            double mm = v * 60;// 获得分
            int intMM = (int) mm;
            double DDDD = (mm - intMM) * 60;
            // Seconds that round to 60 carry into the minutes, and a minute count of 60 then
            // carries into the degrees. Example: 116.99999999 gives 59′ and 59.99996″, which
            // becomes 117°0′0″.
            if (Math.round(DDDD) >= 60) {
                DDDD = 0;
                intMM++;
            }
            if (intMM == 60) {
                integer = (Integer.parseInt(integer) + 1) + "";
                intMM = 0;
            }
            int intG = Integer.parseInt(integer);
            DFMArray[0] = intG;
            DFMArray[1] = intMM;
            DFMArray[2] = (int) Math.round(DDDD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DFMArray;
    }

    /**
     * Builds a map whose keys depend on zbgs and srys, adds the remark in every case, and wraps
     * the map in a one-element JSON array. Parsing failures in the geodetic branches propagate to
     * onClick. The key order follows HashMap iteration.
     */
    public String editable() {
        Map<String, String> map = new HashMap<String, String>();
        if (zbgs.equals("CGCS大地坐标")) {
            if (srys.equals("十进制格式")) {
                // The decimal branch stores the raw text of sjzetjd under lat and sjzetwd under
                // lon, without reformatting.
                map.put("lat", sjzetjd.getText() + "");
                map.put("lon", sjzetwd.getText() + "");
                // Each degree-minute-second string calls changeToDFMArray three times on the same
                // value, one call per part. Typed text 116.51 is stored as 116°30′36″.
                map.put("latt", changeToDFMArray(Double.parseDouble(String.valueOf(sjzetjd.getText())))[0] + "°" + changeToDFMArray(Double.parseDouble(String.valueOf(sjzetjd.getText())))[1] + "′" + changeToDFMArray(Double.parseDouble(String.valueOf(sjzetjd.getText())))[2] + "″");
                map.put("lonn", changeToDFMArray(Double.parseDouble(String.valueOf(sjzetwd.getText())))[0] + "°" + changeToDFMArray(Double.parseDouble(String.valueOf(sjzetwd.getText())))[1] + "′" + changeToDFMArray(Double.parseDouble(String.valueOf(sjzetwd.getText())))[2] + "″");
                map.put("type", "1");
            } else if (srys.equals("度分秒格式")) {
                // The three fields are joined with the marks so that Dms2D can split them apart
                // again. Empty fields therefore throw at this point.
                String lat = Dms2D("" + dfmjdd.getText() + "°" + dfmjdf.getText() + "′" + dfmjdm.getText() + "″") + "";
                String lon = Dms2D("" + dfmwdd.getText() + "°" + dfmwdf.getText() + "′" + dfmwdm.getText() + "″") + "";
                // Decimal values are rounded to four places here. For example, 116°30′36″ becomes
                // 116.5100.
                map.put("lon", String.format("%.4f", Double.parseDouble(lon)));
                map.put("lat", String.format("%.4f", Double.parseDouble(lat)));
                // The degree-minute-second keys keep exactly what was typed, so 060 in a field
                // stays 060 rather than becoming 60.
                map.put("lonn", dfmwdd.getText() + "°" + dfmwdf.getText() + "′" + dfmwdm.getText() + "″");
                map.put("latt", dfmjdd.getText() + "°" + dfmjdf.getText() + "′" + dfmjdm.getText() + "″");
                map.put("type", "1");
            }
        } else if (zbgs.equals("CGCS平面坐标")) {
            // The planar branch stores the x and y text without parsing it, so this path cannot
            // throw on bad numbers. Type 2 marks it as planar, while type 1 marks both geodetic
            // forms.
            map.put("x", pmjdet.getText() + "");
            map.put("y", pmwdet.getText() + "");
            map.put("type", "2");
        }
        Date date = new Date();
        map.put("beizhu", edibeizhu.getText() + "");
        // fastjson renders the array as text of the form [{"key":"value",...}], and the trailing +
        // "" calls its toString.
        JSONArray garray = new JSONArray();
        garray.add(map);
        return garray + "";
    }

    /**
     * 经纬度转高斯平面坐标（中央经线117度）
     */
    public static double[] GaussToBLToGauss(double longitude, double latitude) {
        double output[] = new double[2];
        // This is π/180, the factor that turns degrees into radians.
        double iPI = 0.0174532925199433;//角度转弧度
        double a = 6378137.0;//长半轴
        double f = 0.003352810681182319; //扁率
        // The projection is fixed to the 117° meridian, so the series below grows less accurate as
        // A grows with distance from it.
        double longitude0 = 117.0;//中央经线
        longitude0 = longitude0 * iPI;
        double longitude1 = longitude * iPI;//经度转成弧度
        double latitude1 = latitude * iPI;//纬度转成弧度
        // e2 is the first eccentricity squared, derived from the flattening, and ee is the second
        // eccentricity squared. Both feed every series term below.
        double e2 = 2.0 * f - f * f;
        double ee = e2 / (1.0 - e2);
        // NN is the radius of curvature in the prime vertical at this latitude. It scales both the
        // east and north series.
        double NN = a / Math.sqrt(1.0 - Math.sin(latitude1) * e2 * Math.sin(latitude1));
        double T = Math.tan(latitude1) * Math.tan(latitude1);
        double C = Math.cos(latitude1) * ee * Math.cos(latitude1);
        // A is the longitude difference from the central meridian in radians, shortened by
        // cos(latitude). Exactly on 117° it is 0, which makes xval 0 and yval equal to M.
        double A = (longitude1 - longitude0) * Math.cos(latitude1);
        //子午线弧长
        double M = a * ((1.0 - e2 / 4.0 - 3.0 * e2 * e2 / 64.0 - 5.0 * e2 * e2 * e2 / 256.0) * latitude1
                - (3.0 * e2 / 8.0 + 3.0 * e2 * e2 / 32.0 + 45.0 * e2 * e2 * e2 / 1024.0) * Math.sin(2.0 * latitude1)
                + (15.0 * e2 * e2 / 256.0 + 45.0 * e2 * e2 * e2 / 1024.0) * Math.sin(4.0 * latitude1)
                - 35.0 * e2 * e2 * e2 / 3072.0 * Math.sin(6.0 * latitude1));
        // xval is the east offset from the central meridian as a series in A up to the fifth
        // power. yval is M plus the north correction, which uses even powers of A up to the sixth.
        double xval = NN * ((1.0 - T + C) * A * A * A / 6.0 + A
                + (5.0 - 18.0 * T + T * T + 72.0 * C - 58.0 * ee) * A * A * A * A * A / 120.0);
        double yval = M + Math.tan(latitude1) * NN * (A * A / 2.0
                + (5.0 - T + 9.0 * C + 4.0 * C * C) * A * A * A * A / 24.0
                + (61.0 - 58.0 * T + T * T + 600.0 * C - 330.0 * ee) * A * A * A * A * A * A / 720.0);
        // The 500000 m false easting keeps eastings positive, so a point on 117° comes out at
        // exactly 500000. Y0 is 0, so the northing is left unshifted.
        double X0 = 500000.0;//东偏移量
        double Y0 = 0.0;
        xval = xval + X0;
        yval = yval + Y0;
        // output[0] holds the easting and output[1] the northing, both in metres.
        output[0] = xval;
        output[1] = yval;
        return output;
    }

}
