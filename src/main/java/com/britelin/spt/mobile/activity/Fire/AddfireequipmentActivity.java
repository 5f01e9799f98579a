/*
 * Screen for entering a fire-monitoring device's settings and submitting them as one JSON object.
 * On start it finds the form views, asks NetworkUtils for the fire camera list, and fills
 * addfireobject from the still-empty fields. Replies come back through MyHandler: what 30 fills
 * the camera spinner, 1 opens a success dialog, and -1 shows an error toast. The spinner's
 * position picks the matching id from cidlist, so the camera names and ids must stay in the same
 * order. The static MyHandler field exposes the current instance's handler, and onDestroy releases
 * it.
 */
package com.britelin.spt.mobile.activity.Fire;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddfireequipmentActivity extends BaseActivity implements View.OnClickListener {
    private EditText
            addfireeqname,
            addfireredin1,
            addfireredport1,
            addfireredinnumber1,
            addfireredinlighting,
            addfireredin2,
            addfireredport2,
            addfireredinnumber2,
            addfireredinnumber3,
            addfiredistance,
            addfireredpitch,
            addfireredlevel,
            addfireredduenorth,
            addfirelon,
            addfirelat,
            addfireheight,
            addfirepixel1,
            addfirepixel2,
            addfireredrtmp1,
            addfireredrtmp2;
    private Spinner addfirecamerasp;
    private RelativeLayout addfirecamerarl;
    private ImageView addfirecameraiv;
    private Button addfirepost;
    private String url;
    /**
     * Static field, reachable without an instance reference; onDestroy nulls it only while it
     * still refers to this instance's ownHandler.
     */
    public static Handler MyHandler;
    private Handler ownHandler;
    /**
     * Filled in step with cidlist, in the same order, so index i names the camera whose id is
     * cidlist.get(i).
     */
    List<String>cnamelist=new ArrayList<>();
    List<String>cidlist=new ArrayList<>();
    List cameralist=new ArrayList();

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_addfireequipment, null);
    }

    /**
     * 初始化相关
     *
     * @param savedInstanceState 保存数据
     */
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("新增防火设备");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        url = getResources().getString(R.string.web_server_url);
        // The handler binds to the Looper of the thread running this method, and it must exist
        // before initDate hands it to the request.
        MyHandler = ownHandler = new MyHandler();
        // initView must come first, because insertDate reads every EditText and the spinner.
        initView();
        initDate();
        insertDate();
    }

    /**
     * Request body for submit; the same object is reused, so each insertDate overwrites its keys.
     */
    private JSONObject addfireobject = new JSONObject();
    private void insertDate() {
        // Concatenating with "" turns the Editable into a String; an empty field gives "".
        addfireobject.put("name", "" + addfireeqname.getText());
        addfireobject.put("irIp", "" + addfireredin1.getText());
        addfireobject.put("irPort", "" + addfireredport1.getText());
        addfireobject.put("vlIp", "" + addfireredin2.getText());
        addfireobject.put("vlPort", "" + addfireredport2.getText());
        addfireobject.put("irUser", "" + addfireredinnumber1.getText());
        addfireobject.put("irPassword", "" + addfireredinlighting.getText());
        addfireobject.put("vlUser", "" + addfireredinnumber2.getText());
        addfireobject.put("vlPassword", "" + addfireredinnumber3.getText());
        addfireobject.put("elevation", "" + addfireheight.getText());
        addfireobject.put("maxDistance", "" + addfiredistance.getText());
        addfireobject.put("northDeviation", "" + addfireredduenorth.getText());
        addfireobject.put("gisx", "" + addfirelon.getText());
        addfireobject.put("gisy", "" + addfirelat.getText());
        addfireobject.put("horizontal", "" + addfireredlevel.getText());
        addfireobject.put("vertical", "" + addfireredpitch.getText());
        addfireobject.put("maxX", "" + addfirepixel1.getText());
        addfireobject.put("maxY", "" + addfirepixel2.getText());
        addfireobject.put("irAddress", "" + addfireredrtmp1.getText());
        addfireobject.put("vlAddress", "" + addfireredrtmp2.getText());
        // Before the camera list arrives, the spinner reports -1 and cidlist is empty, so get
        // throws; the catch leaves fireNvr absent or at its earlier value.
        try {
            addfireobject.put("fireNvr", "" + cidlist.get(addfirecamerasp.getSelectedItemPosition()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // platFormId comes from the control_pictures string resource, not from the form.
        addfireobject.put("platFormId", getResources().getString(R.string.control_pictures));

    }

    private void initDate() {
        // Starts the camera list request; the spinner gets entries only when MyHandler handles
        // what 30.
        NetworkUtils.getAllfireCamera(url, MyHandler, "8");
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped so none can open the dialog or touch views after destroy.
        // The static field is cleared only if it still points here, so a newer instance that
        // replaced it keeps its handler.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (MyHandler == ownHandler) {
                MyHandler = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Success dialog, opened when MyHandler receives what 1.
     */
    private void dialog() {
        View logOutView = getLayoutInflater().inflate(R.layout.infrared_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(AddfireequipmentActivity.this, logOutView, false);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        final TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        warringMessageTV.setText("成功新增设备");
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
            }
        });
        // Only OK closes the screen; close and cancel just dismiss the dialog and leave the form
        // filled in.
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
                AddfireequipmentActivity.this.finish();
            }
        });
        logOutWindow.show();
    }

    private void initView() {
        addfireredrtmp1 = (EditText) findViewById(R.id.addfireredrtmp1);
        addfireredrtmp2 = (EditText) findViewById(R.id.addfireredrtmp2);
        addfireeqname = (EditText) findViewById(R.id.addfireeqname);
        addfireredin1 = (EditText) findViewById(R.id.addfireredin1);
        addfireredport1 = (EditText) findViewById(R.id.addfireredport1);
        addfireredinnumber1 = (EditText) findViewById(R.id.addfireredinnumber1);
        addfireredinlighting = (EditText) findViewById(R.id.addfireredinlighting);
        addfireredin2 = (EditText) findViewById(R.id.addfireredin2);
        addfireredport2 = (EditText) findViewById(R.id.addfireredport2);
        addfireredinnumber2 = (EditText) findViewById(R.id.addfireredinnumber2);
        addfireredinnumber3 = (EditText) findViewById(R.id.addfireredinnumber3);
        addfiredistance = (EditText) findViewById(R.id.addfiredistance);
        addfireredpitch = (EditText) findViewById(R.id.addfireredpitch);
        addfireredlevel = (EditText) findViewById(R.id.addfireredlevel);
        addfireredduenorth = (EditText) findViewById(R.id.addfireredduenorth);
        addfirelon = (EditText) findViewById(R.id.addfirelon);
        addfirelat = (EditText) findViewById(R.id.addfirelat);
        addfireheight = (EditText) findViewById(R.id.addfireheight);
        addfirepixel1 = (EditText) findViewById(R.id.addfirepixel1);
        addfirepixel2 = (EditText) findViewById(R.id.addfirepixel2);
        addfirecamerasp = (Spinner) findViewById(R.id.addfirecamerasp);

        addfirecamerarl = (RelativeLayout) findViewById(R.id.addfirecamerarl);
        addfirecameraiv = (ImageView) findViewById(R.id.addfirecameraiv);
        addfirepost = (Button) findViewById(R.id.addfirepost);
        addfirepost.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addfirepost://提交数据
                // Rereads every field before the selection check, so addfireobject is updated even
                // when submit is refused.
                insertDate();
                int cpos = addfirecamerasp.getSelectedItemPosition();
                // The position is -1 when the spinner has nothing selected, for example before the
                // camera list has loaded or when it came back empty; the upper bound keeps it
                // within cidlist.
                if (cpos < 0 || cpos >= cidlist.size()) {
                    Toast.makeText(AddfireequipmentActivity.this, "请选择摄像头", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The outcome comes back on MyHandler: 1 opens the success dialog, and -1 shows
                // the server-error toast.
                NetworkUtils.sendaddFireequipment(url, addfireobject, MyHandler);
                break;
            default:
                break;
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only codes 1, 30 and -1 are acted on; any other what is ignored.
            switch (msg.what) {
                case 1:
                    dialog();
                    break;
                case 30://防火摄像头列表
                    // msg.obj is cast without a check to a list of maps carrying "name" and "id"
                    // strings.
                    cameralist = (List<Map<String, String>>) msg.obj;
                    // An empty list sets no adapter, so the spinner stays empty and submit stops
                    // at the camera-selection toast.
                    for (int i = 0; i < cameralist.size(); i++) {
                        Map<String, String> map = (Map<String, String>) cameralist.get(i);
                        // Prefixing "" turns a missing key into the text "null" instead of a null
                        // entry, which keeps both lists the same length.
                        String cname = "" + map.get("name");
                        String cid = "" + map.get("id");
                        cidlist.add(cid);
                        cnamelist.add(cname);
                        // A new adapter is built each pass over the shared cnamelist; the one
                        // built on the last pass is left showing every name.
                        addfirecamerasp.setAdapter(new ArrayAdapter<String>(
                                AddfireequipmentActivity.this,
                                R.layout.text_item_spinnerlayout,
                                R.id.itemTextView,
                                cnamelist));
                    }
                    break;
                case -1:
                    Toast.makeText(AddfireequipmentActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
