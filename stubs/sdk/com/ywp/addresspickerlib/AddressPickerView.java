// Stand-in for AddressPickerLib (com.ywp.addresspickerlib.AddressPickerView): province, city and district fields
// with a confirm button that reports the chosen address to the listener.
package com.ywp.addresspickerlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AddressPickerView extends LinearLayout {

    public interface OnAddressPickerSureListener {
        void onSureClick(String address, String province, String city, String district);
    }

    private final EditText province;
    private final EditText city;
    private final EditText district;
    private OnAddressPickerSureListener listener;

    /**
     * The library picks each part from lists. Here the three parts are typed by hand and not
     * checked, and an empty field gives an empty string.
     */
    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        province = field(context, "省");
        city = field(context, "市");
        district = field(context, "区/县");
        Button sure = new Button(context);
        sure.setText("确定");
        addView(sure);
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                String p = province.getText().toString();
                String c = city.getText().toString();
                String d = district.getText().toString();
                listener.onSureClick(p + c + d, p, c, d);
            }
        });
    }

    private EditText field(Context context, String hint) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener listener) {
        this.listener = listener;
    }
}
