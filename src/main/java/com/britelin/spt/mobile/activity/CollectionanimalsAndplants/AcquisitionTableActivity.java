/*
 * Lets a user report an animal or plant sighting with one photo. initFindView reads the host URL
 * and the saved user id and token, then builds a type spinner and a two-column photo grid whose
 * only entry starts as the "addPic" placeholder. Tapping the placeholder opens the photo picker,
 * tapping a photo opens a preview that can delete it, and onActivityResult updates the grid from
 * the returned result code. Submit sends a JSON record through NetworkUtils.saveAcquisition, which
 * reports back on the static mHandler, and cancel asks for confirmation before finishing.
 */
package com.britelin.spt.mobile.activity.CollectionanimalsAndplants;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.adapter.ImageAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.utils.MySpinnernew;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AcquisitionTableActivity extends BaseActivity implements View.OnClickListener{

    private Calendar ca = Calendar.getInstance();

    private EmptyRecyclerView historyRecycerView;
    private EventAdapter mAdapter;
    /**
     * Rows read by MyAdapter.onBindViewHolder; each element is cast to a Map and read for name,
     * createDate, address, columnType, gisx, gisy and images.
     */
    private List historyList = new ArrayList<>();

    private JSONArray mList = new JSONArray();
    private JSONArray mPhotoData = new JSONArray();
    /**
     * Grid model holding picked file paths plus, while there is room, the literal "addPic" string,
     * which the click listener treats as the add button rather than a photo. The same instance is
     * given to atmAdapter and handed back through setList after every change.
     */
    private JSONArray atmList = new JSONArray();
    private EventAdapter atmAdapter;
    private ProgressDialog mDialog;

    /**
     * Static so the network call can post results to it; it points at the handler of the most
     * recently created instance until onDestroy clears it.
     */
    public static Handler mHandler;
    private int number = 0;

    private String mToken;
    private String user_id;
    /**
     * Server host stored under the "host" key, passed to saveAcquisition on submit.
     */
    private String url ;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_acquisition_table, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("采集提报");
        mMenuTwoTV.setVisibility(View.GONE);
        url = DefineDBTools.getUrl(this, "host");

        // Must exist before any submit click, since onClick hands this handler to saveAcquisition.
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);

        // Missing preferences give empty strings for user id and token rather than null.
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        initView(); //控件；
    }

    /**
     * Wires the type spinner and the photo grid, then assembles a record from the fields' current
     * contents.
     */
    private void initView() {
        JSONArray mPhotoData = new JSONArray();

        MySpinnernew aat_sp = findViewById(R.id.aat_sp);

        List<String> list = new ArrayList<String>();
        list.add("动物");
        list.add("植物");

        aat_sp.setData(list);
        aat_sp.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
            }
        });

        LinearLayout layout = findViewById(R.id.distinguishll);
        LinearLayout layout1 = findViewById(R.id.Unrecognizedll);
        TextView aat_name = findViewById(R.id.aat_name);
        TextView remark = findViewById(R.id.remark);
        ProgressBar mProgressBar1 = findViewById(R.id.sys_progress1);
        ProgressBar mProgressBar2 = findViewById(R.id.sys_progress2);
        ProgressBar mProgressBar3 = findViewById(R.id.sys_progress3);
        TextView t1 = findViewById(R.id.t1);
        TextView t2 = findViewById(R.id.t2);
        TextView t3 = findViewById(R.id.t3);

        RecyclerView recyclerView = findViewById(R.id.activity_fomoustreesentry_recyclerView);

        // Seeding the placeholder first means a fresh grid shows a single tap target that opens
        // the picker.
        atmList.add("addPic");
        atmAdapter = new EventAdapter(this, atmList);
        atmAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (atmList.get(position).equals("addPic")) {
                    Intent intent = new Intent(AcquisitionTableActivity.this, SelectPhotoActivity.class);
                    // Counts photos already held, excluding the placeholder: with only "addPic"
                    // present the list size is 1, so 0 is sent.
                    intent.putExtra("photoNumber", atmList.size() - 1);
                    // One photo at most, matching the size check in onActivityResult that restores
                    // the placeholder only below one photo.
                    intent.putExtra("maxPhoto", 1);
                    intent.putExtra("class", "采集提报");
                    startActivityForResult(intent, 200);
                } else {
                    Intent intent = new Intent(AcquisitionTableActivity.this, PreviewActivity.class);
                    intent.putExtra("url", atmList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    // Request codes 200 and 206 are never inspected; onActivityResult switches on
                    // resultCode alone.
                    startActivityForResult(intent, 206);
                }
            }
        });

        recyclerView.setAdapter(atmAdapter);
        // Two cells per row.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);

        // Built at setup time, so name and remark hold whatever the layout starts with;
        // coordinates come from GPSService's static latitude and longitude fields.
        JSONObject jsonObject = new JSONObject();
        // The spinner value picks the field set: the "动物" set omits plantType and plantPosition.
        // path and userId hold the string "null", not JSON null.
        if(aat_sp.getvalue().equals("动物")){
            jsonObject.put("type",aat_sp.getvalue());
            jsonObject.put("name",""+ aat_name.getText());
            jsonObject.put("lat",GPSService.mlatitude);
            jsonObject.put("lon",GPSService.mlongitude);
            jsonObject.put("remark",""+ remark.getText());
            jsonObject.put("path","null");
            jsonObject.put("userId","null");
        }else {
            jsonObject.put("type",aat_sp.getvalue());
            jsonObject.put("name",""+aat_name.getText());
            jsonObject.put("plantType","null");
            jsonObject.put("plantPosition","null");
            jsonObject.put("lat",GPSService.mlatitude);
            jsonObject.put("lon",GPSService.mlongitude);
            jsonObject.put("remark",""+remark.getText());
            jsonObject.put("path","null");
            jsonObject.put("userId","null");

        }
    }

    /**
     * Decodes the image file at path wj, re-encodes it as lossless PNG and returns the bytes as
     * Base64; the DEFAULT flag inserts line breaks into the result. If BitmapFactory cannot decode
     * the file it returns null, and the compress call then throws NullPointerException.
     */
    public String convertIconToString(String wj) {//图片转成string

        Bitmap bitmap = BitmapFactory.decodeFile(wj);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String bitString=Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
        return bitString;
    }

    private void distinguish() { // 识别功能
    }


    @Override
    public void onClick(View view) {
        // Only the submit and cancel ids are handled; clicks on any other view do nothing.
        switch (view.getId()){
            case  R.id.fragment_acquisition_submit: //提交
                // The payload is built here from fixed values, with lat and lon as strings; the
                // record assembled in initView is not used.
                JSONObject jsonObject = new JSONObject();
                if("1" == "1") {
                    jsonObject.put("type", "1");
                    jsonObject.put("name", "羊");
                    jsonObject.put("lat", "113.4567");
                    jsonObject.put("lon", "23.4571");
                    jsonObject.put("remark", "11111");
                    jsonObject.put("path", "");
                    jsonObject.put("userId", "");
                }else {
                    jsonObject.put("type", "2");
                    jsonObject.put("name", "向阳花");
                    jsonObject.put("plantType", "1");
                    jsonObject.put("plantPosition", "根茎");
                    jsonObject.put("lat", "113.4567");
                    jsonObject.put("lon", "23.4571");
                    jsonObject.put("remark", "3213");
                    jsonObject.put("path", "");
                    jsonObject.put("userId", "");

                }

                // Sends the record with the control_pictures resource string, the host url and the
                // token; the outcome arrives later as a message on mHandler.
                NetworkUtils.saveAcquisition(jsonObject, getResources().getString(R.string.control_pictures), url, mHandler, mToken);
                break;
            case R.id.aat_qx: //取消
                tcqd();
                break;
        }
    }

    /**
     * Shows a confirmation dialog: close and cancel only dismiss it, while OK dismisses it and
     * then finishes the activity, so the dialog is gone before its window closes.
     */
    private void tcqd() {
        View logOutView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
        // A transparent window background lets the inflated layout's own shape show through.
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        TextView mtv_top = (TextView) logOutView.findViewById(R.id.tv_title);
        mtv_top.setText("采集提报提交");
        // Raises the close view above its siblings so it stays on top and can receive taps.
        deleteCloseTv.bringToFront();
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        warringMessageTV.setText("当前有未提交的数据确认退出吗？");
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
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
                AcquisitionTableActivity.this.finish();
            }
        });
        logOutWindow.show();
    }


    /**
     * Turns saveAcquisition results into toasts: what -1 shows the failure message, 0 the success
     * message, and any other code is ignored. The no-argument Handler binds to the looper of the
     * creating thread, which is the main thread because initFindView creates it.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    Toast.makeText(AcquisitionTableActivity.this, "数据提交失败!", Toast.LENGTH_SHORT).show();

                    break;
                case 0:
                    Toast.makeText(AcquisitionTableActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        // The picker returns 201 for this screen ("class" 采集提报) with the chosen file in "path";
        // the preview, opened without a "type" extra, returns 103 with the deleted file in "path".
        // The placeholder is shown only while the grid holds fewer than maxPhoto (1) photos.
        switch (resultCode) {
            case 201:
                photo_url = data.getStringExtra("path");
                // Removing the placeholder before appending keeps it out of the photo list. It is
                // not put back after a pick, so with maxPhoto 1 the grid then shows only the
                // photo.
                atmList.remove("addPic");
                atmList.add(photo_url);
                // setList receives the same instance, and notifyDataSetChanged redraws every cell.
                atmAdapter.setList(atmList);
                atmAdapter.notifyDataSetChanged();
                break;
            case 103:
                photo_url = data.getStringExtra("path");
                // Example: the grid holds [p]; deleting p leaves an empty list, which is below 1,
                // so "addPic" is re-added and the grid returns to its initial tap target.
                atmList.remove(photo_url);
                atmList.remove("addPic");
                if (atmList.size() < 1) {
                    atmList.add("addPic");
                }
                atmAdapter.setList(atmList);
                atmAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep this destroyed activity reachable.
        mHandler = null;
    }



    /**
     * Row adapter for history records, using the adapter_collectiontask layout. The row count
     * comes from mHistoryList, but onBindViewHolder reads the activity's historyList field, so
     * every bound position must also exist in that list.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List mHistoryList;

        private Context mContext;
        private OnItemClickListener mOnItemClickListener;

        private LayoutInflater inflater;

        public MyAdapter(List historyList, Context context) {

            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.adapter_collectiontask, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            ViewHolder mHolder = holder;

            //获取内容数据
            Map historyMap = (Map) historyList.get(position);

            //装数据
            mHolder.collectiontask_name.setText("" + historyMap.get("name"));
            // createDate and address are dereferenced before the try block, so a record missing
            // either key throws from onBindViewHolder.
            mHolder.collection_timer.setText(historyMap.get("createDate").toString());
            mHolder.collection_address.setText(historyMap.get("address").toString());

            // Each of FIRE, AR, CAMERA, VIDEO, UAV and FD has its own drawable; any other value,
            // including "null" for a missing key, gets the history icon.
            String type = "" + historyMap.get("columnType");
            if (type.equals("FIRE")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.fire));
            } else if (type.equals("AR")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.ar_img));
            } else if (type.equals("CAMERA")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.camera_c));
            } else if (type.equals("VIDEO")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.video));
            } else if (type.equals("UAV")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.uav));
            } else if (type.equals("FD")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.guardagainsttheft));
            } else {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.icon_min_history));
            }



            try {
                // Concatenating with "" turns a missing gisx into "null", which is not empty, so
                // parseDouble throws and the catch skips the rest of the block. Recycled rows then
                // keep their old coordinates and image strip. Example: gisx 113.45678 is shown as
                // 113.4568.
                String gisx1 = "" + historyMap.get("gisx");
                if(!gisx1.equals("")) {
                    double gisx = Double.parseDouble(""+gisx1);
                    double gisy = Double.parseDouble(""+historyMap.get("gisy"));
                    mHolder.collection_lonlat.setText(new DecimalFormat("0.0000").format(gisx) + "/" + new DecimalFormat("0.0000").format(gisy));

                }else {
                    mHolder.collection_lonlat.setText("");
                }

                // images must be a JSON array string; empty entries are skipped, and each
                // remaining entry is prefixed with web_head_image_server_url to form a full
                // address.
                final JSONArray im = JSONArray.parseArray(historyMap.get("images").toString());
                final JSONArray imgPics = new JSONArray();

                if (im.size() > 0) {
                    for (int i = 0; i < im.size(); i++) {
                        if (!im.get(i).equals("")) {
                            imgPics.add(getResources().getString(R.string.web_head_image_server_url) + im.get(i));
                        }

                    }
                }
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                ImageAdapter adapter = new ImageAdapter(mContext, imgPics);

                adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View v, int pos) {
                        // Entries containing ".mp4" open in PreviewActivity with deletion turned
                        // off; any other entry opens in ImageDetailActivity.
                        if(imgPics.getString(pos).contains(".mp4")) {

                            Intent intent = new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("url",imgPics.getString(pos));
                            intent.putExtra("isDelete",0);
                            startActivityForResult(intent,103);

                        }else {
                            Intent intent = new Intent(mContext,ImageDetailActivity.class);
                            intent.putExtra("url",imgPics.getString(pos));
                            startActivity(intent);
                        }

                    }
                });
                mHolder.collection_images.setLayoutManager(linearLayoutManager);
                mHolder.collection_images.setAdapter(adapter);

            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Row count comes from the list passed to the constructor or to setListData.
            return mHistoryList.size();
        }

        /**
         * 更新数据
         */
        public void setListData(List historyList) {
        // Only swaps the reference; the caller must still notify the adapter before the rows
        // redraw.
        mHistoryList = historyList;
    }

    /**
     * viewHolder+ItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener OnItemClickListener) {
        // Must be set before any row is tapped, because the row click calls this listener without
        // checking for null.
        this.mOnItemClickListener = OnItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView collection_images;
        private ImageView collection_ico;
        private TextView collectiontask_name, collection_lonlat, collection_timer,collection_address;

        public ViewHolder(View itemView) {
            super(itemView);

            collection_images = itemView.findViewById(R.id.collection_images);
            collection_ico = itemView.findViewById(R.id.collection_ico);
            collectiontask_name = itemView.findViewById(R.id.collectiontask_name);
            collection_lonlat =  itemView.findViewById(R.id.collection_lonlat);
            collection_timer =  itemView.findViewById(R.id.collection_timer);
            collection_address =  itemView.findViewById(R.id.collection_address);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tapped row and the holder's current position to the registered
                    // listener.
                    mOnItemClickListener.setOnItemClickListener(v, getPosition());
                }
            });
        }


    }

}

    /**
     * Row-click callback used by MyAdapter; receives the tapped view and its position.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

}
