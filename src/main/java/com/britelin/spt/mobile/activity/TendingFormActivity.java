/*
 * initFindView builds one input row per entry of fields(), in array order, and fills each from the
 * stored record. collect later reads the inputs back by the same index, so fields() must return
 * the same entries, in the same order, on every call. Subclasses only supply constants. Saving and
 * uploading come from bindSaveAndUpload in the base class.
 */
package com.britelin.spt.mobile.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Form of one tending record {id, time, col1...} kept offline as OfflineRecordActivity describes, the store
 * BatchUploadActivity lists and uploads. The subclasses name the fields, store key, broadcast and server path.
 */
public abstract class TendingFormActivity extends OfflineRecordActivity {

    /** Title of the screen. */
    protected abstract String title();

    /** The form's fields: {key, label} or {key, label, "number"}. */
    protected abstract String[][] fields();

    /**
     * Entry i is the input for fields()[i]; collect depends on this pairing.
     */
    private final List<EditText> mInputs = new ArrayList<>();

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_tending_form, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText(title());
        mRecord = storedRecord();
        if (mRecord == null) {
            mRecord = new JSONObject();
        }
        LinearLayout fields = (LinearLayout) findViewById(R.id.ll_fields);
        for (String[] field : fields()) {
            View row = getLayoutInflater().inflate(R.layout.item_form_field, fields, false);
            ((TextView) row.findViewById(R.id.tv_label)).setText(field[1]);
            EditText input = (EditText) row.findViewById(R.id.et_value);
            input.setHint("请输入" + field[1]);
            // Any third element switches to a decimal number keypad; its value is not checked.
            if (field.length > 2) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            // A key missing from the record gives null, which leaves the field empty.
            input.setText(mRecord.getString(field[0]));
            mInputs.add(input);
            fields.addView(row);
        }
        bindSaveAndUpload();
    }

    @Override
    protected boolean collect() {
        String[][] fields = fields();
        for (int i = 0; i < fields.length; i++) {
            // Every field is stored trimmed, empty ones as "". Nothing is required, so collect
            // always returns true.
            mRecord.put(fields[i][0], mInputs.get(i).getText().toString().trim());
        }
        // The id is created on the first save and kept afterwards; time changes on every save.
        if (mRecord.getString("id") == null) {
            mRecord.put("id", UUID.randomUUID().toString());
        }
        mRecord.put("time", DateUtil.dateToStr(new Date()));
        return true;
    }
}
