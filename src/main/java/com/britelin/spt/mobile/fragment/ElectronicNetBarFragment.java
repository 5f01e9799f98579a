/*
 * Shows a grid of electronic fence video devices, loaded 12 at a time from the server, and opens a
 * video screen when a device is tapped. getDataL builds the paged request and NetworkUtils replies
 * to MyHandler. MyHandler turns each JSON row into a Map in historyList, which is the same list
 * that MyAdapter draws. Pull-down resets to page 1 and pull-up asks for the next page until a
 * short reply clears Aretheremore. The static bitmap helpers and CircleCornerForm round the
 * corners of images. MyAdapter uses CircleCornerForm for its thumbnails.
 */
package com.britelin.spt.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ElectronicNetBar.ElectronicNetBarVideoMainActivity;
import com.britelin.spt.mobile.base.BaseFragment;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectronicNetBarFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_no_data;
    private GridView refreshableView;
    private MyAdapter mMyAdapter;
    private PullToRefreshGridView pullToRefreshGridView;

    /**
     * MyAdapter and the click listener share this list instance. It is only changed inside
     * MyHandler, on the main thread, and each change is followed by notifyDataSetChanged.
     */
    private List<Map> historyList = new ArrayList<>();
    // 视频数据相关
    private int page = 1;
    private MyHandler myHandler;

    /**
     * This handler only posts the delayed onRefreshComplete calls.
     */
    private Handler handler = new Handler();
    // 是否还有更多数据
    private boolean Aretheremore = true;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean mIsPrepare) {
        return inflater.inflate(R.layout.fragment_electronic_net_bar,container, false);
    }
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // The handler is created here on the main thread, so network replies run where views and
        // historyList can be touched.
        myHandler = new MyHandler();
        pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.fragment_monitoring_gv);
        // BOTH turns on pull-down (reload from page 1) and pull-up (fetch the next page).
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshableView = pullToRefreshGridView.getRefreshableView();
        ll_no_data= (LinearLayout)view.findViewById(R.id.ll_no_data);
        //设置上拉和下拉刷新样式和提示
        ILoadingLayout startLabelse = pullToRefreshGridView.getLoadingLayoutProxy(true, false);
        startLabelse.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabelse.setRefreshingLabel("正在刷新");// 刷新时
        startLabelse.setReleaseLabel("刷新完成");// 下拉达到一定距离时
        ILoadingLayout endLabels = pullToRefreshGridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉下载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载");// 加载时
        endLabels.setReleaseLabel("加载完成");// 上拉达到一定距离时
        //设置刷新监听
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Page is reset before the request, so pageIndex 1 is sent and MyHandler clears
                // the old rows when the reply arrives.
                page=1;
                getDataL();
                Aretheremore = true;
                // The spinner closes after a fixed 2 seconds, not when the reply arrives, so it
                // can close before the new rows appear.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 加载结束时调用
                        pullToRefreshGridView.onRefreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // After a short reply no request is sent; only the toast is shown.
                if(Aretheremore) {
                    page++;
                    getDataL();
                }else {
                    Toast.makeText(getMyActivity(),"暂无更多数据", Toast.LENGTH_SHORT).show();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 加载结束时调用
                        pullToRefreshGridView.onRefreshComplete();
                    }
                }, 2000);


            }
        });

        // The adapter gets the same historyList object, so later changes only need
        // notifyDataSetChanged.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        pullToRefreshGridView.setAdapter(mMyAdapter);
        pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Real rows carry Itdata "1"; padding rows from MyHandler carry "2", so tapping a
                // blank cell does nothing. Each extra has + "" added, so a missing value is passed
                // as the text "null".
                if(historyList.get(position).get("Itdata").equals("1")) {
                    Intent intent = new Intent(getMyActivity(), ElectronicNetBarVideoMainActivity.class);
                    intent.putExtra("vlRtmp", historyList.get(position).get("vlRtmp") + "");
                    intent.putExtra("irRtmp", historyList.get(position).get("irRtmp") + "");
                    intent.putExtra("id", historyList.get(position).get("id") + "");
                    intent.putExtra("image", historyList.get(position).get("image") + "");
                    intent.putExtra("name", historyList.get(position).get("name") + "");
                    startActivity(intent);

                }
            }
        });
     // The current page, 1 on first setup, is requested as soon as the views are ready.
     getDataL();
        setOnClick();
    }
    private void setOnClick() {
        ll_no_data.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_no_data:    //重新加载视频数据
                // Retries with the current page value; after an empty first page this is page 1
                // again.
                getDataL();
                break;
            default:
                break;
        }
    }
    /**
     * Sends pageIndex, a fixed pageSize of "12", the platform id and the stored user id; the reply
     * comes to myHandler as what 1 (rows) or -1 (error text). When permissionType does not contain
     * 电子网栏, nothing is sent and the grid stays as it is.
     */
    public void getDataL(){
        String userId=getActivity().getSharedPreferences("user_info",Context.MODE_PRIVATE).getString("user_id","");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("platFormId", this.getResources().getString(R.string.control_pictures));
        jsonObject.put("pageIndex",page);
        jsonObject.put("pageSize","12");
        jsonObject.put("userId",userId);
        if (getMyActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("permissionType","").indexOf("电子网栏")!=-1){
            NetworkUtils.getAllElectVideo(jsonObject, DefineDBTools.getUrl(getMyActivity(),"host"), myHandler);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
//            横屏
            refreshableView.setNumColumns(3);
            Log.d("wqerwqerwqerwqe","横的");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("wqerwqerwqerwqe","竖的");
//            竖屏
            refreshableView.setNumColumns(1);

        }
    }
    /**
     * Draws the bitmap stretched to outWidth × outHeight inside a rounded rectangle inset by
     * boarder, then adds a green outline boarder wide. The shader's scale matrix does the
     * stretching. For example, a 200×100 source with out 100×100 gets scales 0.5 and 1.0. A null
     * bitmap returns null.
     */
    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int outWidth, int outHeight, int radius, int boarder) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();



        float widthScale = outWidth * 1f / width;
        float heightScale = outHeight * 1f / height;
        Matrix matrix = new Matrix();
        matrix.setScale(widthScale, heightScale);

        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels if the scaled image does not quite reach the rectangle.
        BitmapShader mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapShader.setLocalMatrix(matrix);
        paint.setShader(mBitmapShader);
        // The inset keeps the stroke inside the output. A stroke of width b centred on an edge at
        // b covers b/2 to 3b/2.
        RectF rectF = new RectF(boarder, boarder, outWidth - boarder, outHeight - boarder);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        if (boarder > 0) {
            Paint boarderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boarderPaint.setColor(Color.GREEN);
            boarderPaint.setStyle(Paint.Style.STROKE);
            boarderPaint.setStrokeWidth(boarder);
            canvas.drawRoundRect(rectF, radius, radius, boarderPaint);
        }

        return output;
    }
    /**
     * Returns one frame of the video at videoPath, or null when the path is rejected with
     * IllegalArgumentException or no frame can be found.
     */
    public static Bitmap getLocalVideoBitmap(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据文件路径获取缩略图
            retriever.setDataSource(videoPath, new HashMap());
            //获取一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Release runs in finally so the retriever is freed even when reading fails. The catch
            // exists because release is declared to throw IOException.
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return bitmap;
    }

    /**
     * A Picasso transformation that clips the image to a rounded rectangle the same size as the
     * source.
     */
    public class CircleCornerForm implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int widthLight = source.getWidth();
            int heightLight = source.getHeight();
            //获取Bitmap 对象
            Bitmap output = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
            //画布
            Canvas canvas = new Canvas(output);
            //设置笔刷
            Paint paintColor = new Paint();
            paintColor.setFlags(Paint.ANTI_ALIAS_FLAG);
            RectF rectF = new RectF(new Rect(0, 0, widthLight, heightLight));
            // The corner radii use integer division: a 360×180 image gets radii 20 and 10.
            canvas.drawRoundRect(rectF, widthLight / 18, heightLight / 18, paintColor);
            //这个跟xfermode 相关 设置相交模式
            Paint paintImage = new Paint();
            // SRC_ATOP keeps image pixels only where the rounded rectangle was painted, so the
            // corners stay transparent.
            paintImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            //给画布绘制图片
            canvas.drawBitmap(source, 0, 0, paintImage);
            // Picasso expects the source to be recycled when a new bitmap is returned.
            source.recycle();//记得回收圆角处理前的Bitmap
            return output;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so every CircleCornerForm counts as the same
            // transformation.
            return "roundcorner";
        }
    }

    /**
     * Binds each Map in the shared list to a cell showing its name and a thumbnail with rounded
     * corners.
     */
    class MyAdapter extends BaseAdapter {
        private List mHistoryList;
        private Context mContext;
        private LayoutInflater inflater;

        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // A layout is inflated only when no view is recycled; its holder is kept in the
                // tag so findViewById runs once per cell.
                convertView = inflater.inflate(R.layout.item_monitoring_history, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_monitoring_history_name);
                viewHolder.iv_new=(ImageView)convertView.findViewById(R.id.item_monitoring_history_img);
                viewHolder.linearLayout=(LinearLayout)convertView.findViewById(R.id.linearLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Map map = (Map) mHistoryList.get(position);
            viewHolder.name.setText(map.get("name")+"");
            // Alpha 50 out of 255 makes the name strip's background mostly see-through.
            viewHolder.linearLayout.getBackground().setAlpha(50);
            if (map.get("image")!=null&&!map.get("image").equals("")){
                Uri uri = Uri.parse(map.get("image")+"");
                // Removing the URL from Picasso's memory cache makes each bind load the image
                // again, not reuse the cached copy.
                Picasso.with(mContext).invalidate(uri);
                Picasso.with(mContext).
                        load(map.get("image")+"").
                        fit().
                        transform(new CircleCornerForm()).placeholder(R.drawable.fire_video_bg).
                        into(viewHolder.iv_new);
            } else {
                // Cancelling stops a pending load for an earlier row from landing in this recycled
                // view.
                Picasso.with(mContext).cancelRequest(viewHolder.iv_new);
                viewHolder.iv_new.setImageDrawable(null);
            }
            return convertView;
        }

        private final class ViewHolder {
            // 视频名称
            private TextView name;
            // 视频图片
            private ImageView iv_new;
            // 半透明遮罩
            protected LinearLayout linearLayout;
        }
    }
    /**
     * Handles replies from getDataL: what 1 carries a JSON array string of devices, and what -1
     * carries error text.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://获取数据成功
                    try {
                        // Only a first-page reply replaces the list; later pages add to it.
                        if (page==1) {
                            historyList.clear();
                        }
                        JSONArray o = JSON.parseArray(msg.obj+"" );
                        for (int i = 0; i < o.size(); i++) {
                            JSONObject device = o.getJSONObject(i);
                            Map<Object, Object> map = new HashMap<Object, Object>();
                            // Server field names are mapped to the keys that the adapter and the
                            // click listener read.
                            map.put("vlRtmp", device.getString("rtmpDtAddress"));
                            Log.e("vlRtmp",device.getString("rtmpDtAddress")+"");
                            map.put("irRtmp", device.getString("rtmpOvAddress"));
                            map.put("name", device.getString("name"));
                            map.put("id", device.getString("id"));
                            map.put("image", device.getString("changImage1"));
                            map.put("image1", device.getString("changImage2"));
                            map.put("Itdata", "1");
                            historyList.add(map);
                        }
                        // An empty reply for a later page keeps the rows already shown; only an
                        // empty first page swaps in the no-data view.
                        if (o.size()>0){
                            ll_no_data.setVisibility(View.GONE);
                            pullToRefreshGridView.setVisibility(View.VISIBLE);
                        }else {
                            Toast.makeText(getMyActivity(),"暂无更多数据", Toast.LENGTH_SHORT).show();
                            if (page ==1){
                                ll_no_data.setVisibility(View.VISIBLE);
                                pullToRefreshGridView.setVisibility(View.GONE);
                            }
                        }
                        // This tests the rows in this reply. A reply with 12 rows keeps paging
                        // on. A reply with 5 rows stops it. The limit matches the pageSize of
                        // "12" sent in getDataL.
                        if (o.size()<12){
                            Aretheremore = false;
                        }
                        // 不足3项时用空白项补齐
                        if (historyList.size()>0&&historyList.size()<3){
                            int padding = 3-historyList.size();
                            for (int i=0;i<padding;i++){
                                Map<Object, Object> map = new HashMap<Object, Object>();
                                map.put("vlRtmp", "");
                                map.put("irRtmp", "");
                                map.put("name", "");
                                map.put("id", "");
                                map.put("image", "1");
                                map.put("Itdata", "2");
                                historyList.add(map);
                            }
                        }
                        // 刷新适配器
                        mMyAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                        mMyAdapter.notifyDataSetChanged();
                        Toast.makeText(getMyActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case -1://网络错误
                    // Stepping back makes the next pull-up ask for the same page: a failed page 3
                    // sets page to 2, and the next pull-up asks for 3 again.
                    if (page > 1) {
                        page = page - 1;
                    }
                    Toast.makeText(getMyActivity(), msg.obj.toString(),  Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
