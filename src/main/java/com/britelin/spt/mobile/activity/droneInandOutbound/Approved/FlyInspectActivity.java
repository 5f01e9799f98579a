/*
 * Shows a flight-inspection form and returns the answers to the activity that opened it. Each
 * check is a yes/no radio group, and each section can be collapsed by its CheckBox. When the
 * submit button is pressed, the checked answers and a free-text remark are packed into a JSON
 * object. That object is set as the activity result and the screen closes. initFindView binds the
 * views in initview before doit attaches the collapse listeners, and that order is required
 * because doit uses the fields initview fills.
 */
package com.britelin.spt.mobile.activity.droneInandOutbound.Approved;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;

/**
 * 飞行检查
 */
public class FlyInspectActivity extends BaseActivity {

    /**
     * Each CheckBox here is paired with the LinearLayout declared after it, and doit hides that
     * layout while the box is checked.
     */
    private CheckBox inspectjichuxinxicb;
    private LinearLayout inspectjichuxinxill;
    private EditText inspectflyidet;
    private EditText inspectflytypeet;
    private CheckBox inspectwaiguanjianchacb;
    private LinearLayout inspectwaiguanjianchall;
    /**
     * These six groups, together with the three declared after the static-connection section, map
     * in declared order to static_key1 through static_key9 in the submitted JSON.
     */
    private RadioGroup inspectiscleanrg;
    private RadioGroup inspectsondonrg;
    private RadioGroup inspectjiangyesunhuairg;
    private RadioGroup inspectisjinggurg;
    private RadioGroup inspectshoufangrg;
    private RadioGroup inspectzhuangjirg;
    private CheckBox inspectjingtailianshicb;
    private LinearLayout inspectjingtailianshill;
    private RadioGroup inspectdianchirg;
    private RadioGroup inspectyaokongrg;
    private RadioGroup inspectdimianzhanrg;
    /**
     * Although the name suggests a button, this is a CheckBox that collapses the remark section
     * inspectquestionll, like the other section toggles.
     */
    private CheckBox inspectquestionbt;
    /**
     * Its text is sent as staticRemark; if nothing is typed, an empty string is sent.
     */
    private EditText inspectquestionet;
    private LinearLayout inspectquestionll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        // The layout is inflated with no parent, so the base class is left to attach the returned
        // root view.
        return getLayoutInflater().inflate(R.layout.activity_fly_inspect, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Sets the base activity's title to "flight inspection" and hides its second menu entry,
        // which this screen does not use.
        mTitleTV.setText("飞行检查");
        mMenuTwoTV.setVisibility(View.GONE);
        // initview must run first: doit registers listeners on fields that are still null until
        // initview has bound them.
        initview();
        doit();
    }

    private void initview() {
        inspectjichuxinxicb=findViewById(R.id.inspectjichuxinxicb);
        inspectjichuxinxill=findViewById(R.id.inspectjichuxinxill);
        inspectflyidet=findViewById(R.id.inspectflyidet);
        inspectflytypeet=findViewById(R.id.inspectflytypeet);
        inspectwaiguanjianchacb=findViewById(R.id.inspectwaiguanjianchacb);
        inspectwaiguanjianchall=findViewById(R.id.inspectwaiguanjianchall);
        inspectiscleanrg=findViewById(R.id.inspectiscleanrg);
        inspectsondonrg=findViewById(R.id.inspectsondonrg);
        inspectjiangyesunhuairg=findViewById(R.id.inspectjiangyesunhuairg);
        inspectisjinggurg=findViewById(R.id.inspectisjinggurg);
        inspectshoufangrg=findViewById(R.id.inspectshoufangrg);
        inspectzhuangjirg=findViewById(R.id.inspectzhuangjirg);
        inspectjingtailianshicb=findViewById(R.id.inspectjingtailianshicb);
        inspectjingtailianshill=findViewById(R.id.inspectjingtailianshill);
        inspectdianchirg=findViewById(R.id.inspectdianchirg);
        inspectyaokongrg=findViewById(R.id.inspectyaokongrg);
        inspectdimianzhanrg=findViewById(R.id.inspectdimianzhanrg);
        inspectquestionbt=findViewById(R.id.inspectquestionbt);
        inspectquestionll=findViewById(R.id.inspectquestionll);
        inspectquestionet=findViewById(R.id.inspectquestionet);
        // The submit handler reads each radio group in turn, writes one numeric key per group,
        // adds the remark, and returns the JSON to the caller.
        findViewById(R.id.inspectbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject object=new JSONObject();
                // The answer is decoded from the checked button's label. Exactly "是" (yes) maps to
                // 0 and any other label maps to 1, so a group answered yes gives static_key1 = 0.
                // The other eight groups below use the same rule.
                RadioButton r1=(RadioButton) findViewById(inspectiscleanrg.getCheckedRadioButtonId());
                if(r1.getText().toString().equals("是")){
                    object.put("static_key1",0);
                }else{
                    object.put("static_key1",1);
                }
                RadioButton r2=(RadioButton) findViewById(inspectsondonrg.getCheckedRadioButtonId());
                if(r2.getText().toString().equals("是")){
                    object.put("static_key2",0);
                }else{
                    object.put("static_key2",1);
                }
                RadioButton r3=(RadioButton) findViewById(inspectjiangyesunhuairg.getCheckedRadioButtonId());
                if(r3.getText().toString().equals("是")){
                    object.put("static_key3",0);
                }else{
                    object.put("static_key3",1);
                }
                RadioButton r4=(RadioButton) findViewById(inspectisjinggurg.getCheckedRadioButtonId());
                if(r4.getText().toString().equals("是")){
                    object.put("static_key4",0);
                }else{
                    object.put("static_key4",1);
                }
                RadioButton r5=(RadioButton) findViewById(inspectshoufangrg.getCheckedRadioButtonId());
                if(r5.getText().toString().equals("是")){
                    object.put("static_key5",0);
                }else{
                    object.put("static_key5",1);
                }
                RadioButton r6=(RadioButton) findViewById(inspectzhuangjirg.getCheckedRadioButtonId());
                if(r6.getText().toString().equals("是")){
                    object.put("static_key6",0);
                }else{
                    object.put("static_key6",1);
                }
                RadioButton r7=(RadioButton) findViewById(inspectdianchirg.getCheckedRadioButtonId());
                if(r7.getText().toString().equals("是")){
                    object.put("static_key7",0);
                }else{
                    object.put("static_key7",1);
                }
                RadioButton r8=(RadioButton) findViewById(inspectyaokongrg.getCheckedRadioButtonId());
                if(r8.getText().toString().equals("是")){
                    object.put("static_key8",0);
                }else{
                    object.put("static_key8",1);
                }
                RadioButton r9=(RadioButton) findViewById(inspectdimianzhanrg.getCheckedRadioButtonId());
                if(r9.getText().toString().equals("是")){
                    object.put("static_key9",0);
                }else{
                    object.put("static_key9",1);
                }
                object.put("staticRemark",inspectquestionet.getText().toString());
                Intent intent=new Intent();
                // Concatenating with an empty string calls fastjson's toString, so the extra
                // "wareJson" holds the serialized JSON text, e.g.
                // {"static_key1":0,...,"staticRemark":""}.
                intent.putExtra("wareJson",""+object);
                // The result code is the literal 66 rather than RESULT_OK, so the caller's
                // onActivityResult must test for 66 to pick up this data.
                setResult(66,intent);
                finish();
            }
        });
    }
    /**
     * Wires the four section toggles: checking a box collapses its section and unchecking shows it
     * again.
     */
    private void doit() {
        inspectjichuxinxicb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means collapsed: GONE removes the section from layout entirely, so the
                // space it used is reclaimed rather than left blank.
                if(isChecked){
                    inspectjichuxinxill.setVisibility(View.GONE);
                }else{
                    inspectjichuxinxill.setVisibility(View.VISIBLE);
                }
            }
        });
        inspectwaiguanjianchacb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    inspectwaiguanjianchall.setVisibility(View.GONE);
                }else{
                    inspectwaiguanjianchall.setVisibility(View.VISIBLE);
                }
            }
        });
        inspectjingtailianshicb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    inspectjingtailianshill.setVisibility(View.GONE);
                }else{
                    inspectjingtailianshill.setVisibility(View.VISIBLE);
                }
            }
        });
        inspectquestionbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    inspectquestionll.setVisibility(View.GONE);
                }else{
                    inspectquestionll.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
