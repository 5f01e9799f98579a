/*
 * Shows a paged grid of fire-monitoring devices and opens a video screen for a tapped device.
 * getDataL requests page `page` with 15 rows per page, and NetworkUtils answers through MyHandler.
 * MyHandler rebuilds or extends historyList and tells MyAdapter, which reads the same list
 * instance, to redraw. Pull-down resets page and Aretheremore before reloading; pull-up advances
 * page only while Aretheremore holds, and a failure reply steps page back. Grid images go through
 * Picasso with CircleCornerForm; the two static bitmap helpers stand apart from this flow.
 */
package com.britelin.spt.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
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
import com.britelin.spt.mobile.activity.Fire.VideoMainActivity;
import com.britelin.spt.mobile.base.BaseFragment;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 防火-监测
 */
public class MonitoringFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receives request results from NetworkUtils; it is created here in initFindView before the
     * first getDataL call hands it over.
     */
    private MyHandler myHandler;
    /**
     * Backing rows for the grid, one Map per device with keys vlRtmp, irRtmp, name, id, image and
     * Itdata. Itdata "1" marks a real device and "2" a blank filler row. MyAdapter holds this same
     * list, so it must be changed in place, never replaced.
     */
    private List<Map> historyList = new ArrayList<>();
    private PullToRefreshGridView pullToRefreshGridView;
    private MyAdapter mMyAdapter;
    /**
     * 1-based page index sent as pageIndex. Only a pull-down resets it to 1; a failed pull-up
     * steps it back, so the next pull-up asks for the same page again.
     */
    private int page = 1;
    private GridView refreshableView;
    /**
     * Used only to end the refresh animation 2000 ms after a pull, independent of when the
     * response arrives.
     */
    private Handler handler = new Handler();
    /**
     * Cleared once a response holds fewer than 15 rows. Only a pull-down sets it back to true.
     */
    private boolean Aretheremore = true;
    private LinearLayout ll_no_data;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_monitoring, container, false);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        myHandler = new MyHandler();
        pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.fragment_monitoring_gv);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshableView = pullToRefreshGridView.getRefreshableView();
        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
        ILoadingLayout startLabels = pullToRefreshGridView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setReleaseLabel("刷新完成");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = pullToRefreshGridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉下载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载");// 加载时
        endLabels.setReleaseLabel("加载完成");// 上拉达到一定距离时，显示的提示

        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = 1;
                Aretheremore = true;
                getDataL();
                // The spinner closes on a fixed 2-second timer, not when MyHandler gets the reply,
                // so a slow response can land after it has closed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshGridView.onRefreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
//                加载更多
                if (Aretheremore) {
                    page = page + 1;
                    getDataL();
                } else {
                    Toast.makeText(getMyActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                }

                // Posted even when no request was sent, so the pull-up indicator still closes
                // after the toast.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshGridView.onRefreshComplete();
                    }
                }, 2000);
            }
        });
        // Passes historyList itself, so notifyDataSetChanged after MyHandler edits the list is
        // enough to redraw.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        pullToRefreshGridView.setAdapter(mMyAdapter);
        pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only real device rows (Itdata "1") open playback; tapping a filler row ("2")
                // does nothing. Each extra is prefixed with "", so a missing value is sent as the
                // text "null".
                if (historyList.get(position).get("Itdata").equals("1")) {
//                    跳转视频播放界面
                    Intent intent = new Intent(getMyActivity(), VideoMainActivity.class);
                    intent.putExtra("vlRtmp", "" + historyList.get(position).get("vlRtmp"));
                    intent.putExtra("irRtmp", "" + historyList.get(position).get("irRtmp"));
                    intent.putExtra("id","" + historyList.get(position).get("id"));
                    intent.putExtra("image","" + historyList.get(position).get("image"));
                    intent.putExtra("name","" + historyList.get(position).get("name"));
                    startActivity(intent);
                }
            }
        });
        // First load, with page still 1.
        getDataL();

        setOnClick();
    }
//    设置点击监听
    private void setOnClick() {
        ll_no_data.setOnClickListener(this);
    }
//    点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_no_data:
                // Tapping the empty-state view requests the current page again.
                getDataL();
                break;
        }
    }
//    获取防火设备
    public void getDataL() {
        // Request body: pageIndex goes as a number and pageSize as the string "15", which matches
        // the 15-row threshold checked in MyHandler.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("platFormId", getResources().getString(R.string.control_pictures));
        jsonObject.put("pageIndex", page);
        jsonObject.put("pageSize", "15");
        String userId=getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_id", "");
        jsonObject.put("userId", userId);
        // Only users whose permissionType contains 防火 get a request. For others nothing is sent
        // and MyHandler gets no message, so the list stays as it was while a pull-up has still
        // advanced page.
        if (getMyActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getString("permissionType","").indexOf("防火")!=-1)
        NetworkUtils.getFireDevice(jsonObject, DefineDBTools.getUrl(getMyActivity(), "host"), myHandler);
    }
//    监听 横屏时展示三列
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources rather than from newConfig.
        Configuration cf = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = cf.orientation; //获取屏幕方向

        // Landscape gives three columns and portrait one; any other orientation value leaves the
        // column count unchanged.
        if (ori == cf.ORIENTATION_LANDSCAPE) {
            refreshableView.setNumColumns(3);
            Log.d("wqerwqerwqerwqe", "横的");
        } else if (ori == cf.ORIENTATION_PORTRAIT) {
            Log.d("wqerwqerwqerwqe", "竖的");
            refreshableView.setNumColumns(1);
        }
    }

    /**
     * Adapter over the shared historyList; each cell shows a name over a rounded image.
     */
    class MyAdapter extends BaseAdapter {
        private List mHistoryList;
        private LayoutInflater inflater;
        private Context mContext;

        public MyAdapter(List historyList,Context context) {
            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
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
            ViewHolder viewHolder;
            // Holder pattern: a recycled view carries its ViewHolder in its tag, so findViewById
            // runs only once per inflated cell.
            if (convertView == null) {
                //加载布局
                convertView = inflater.inflate(R.layout.item_monitoring_history, parent,false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_monitoring_history_name);
                viewHolder.iv_new = (ImageView) convertView.findViewById(R.id.item_monitoring_history_img);
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Map map = (Map) mHistoryList.get(position);
            // The "" prefix makes a null name show as the text "null"; filler rows show an empty
            // string.
            viewHolder.name.setText(""+map.get("name"));
            // Drawable alpha runs from 0 to 255, so 50 leaves the background about one fifth
            // opaque.
            viewHolder.linearLayout.getBackground().setAlpha(50);
            // Rows with a null or empty image skip loading and clear the recycled image.
            if (map.get("image")!=null&&!map.get("image").equals("")){
                // fit() sizes the decoded image to the ImageView, and the placeholder shows until
                // the rounded bitmap arrives.
                Picasso.with(mContext).load(""+map.get("image")).fit().transform(new CircleCornerForm()).placeholder(R.drawable.fire_video_bg).into(viewHolder.iv_new);
            } else {
                Picasso.with(mContext).cancelRequest(viewHolder.iv_new);
                viewHolder.iv_new.setImageDrawable(null);
            }
            return convertView;
        }

        private final class ViewHolder {
            private TextView name;
            private ImageView iv_new;
            protected LinearLayout linearLayout;
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // A first-page reply replaces the list; replies for later pages append to
                        // it.
                        if (page==1){
                            historyList.clear();
                        }
                        // Any parse or update exception falls into the catch below, which refreshes
                        // the grid with whatever was done up to that point and shows a toast.
                        JSONArray array = JSON.parseArray("" + msg.obj);
                        Log.e("FF",array.size()+"-"+page);
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Map map=new HashMap();
                            map.put("vlRtmp",object.getString("vlRtmp"));
                            Log.e("vlRtmp2",""+object.getString("vlRtmp"));
                            map.put("irRtmp",object.getString("irRtmp"));
                            map.put("name",object.getString("name"));
                            map.put("id",object.getString("id"));
                            map.put("image",object.getString("image"));
                            map.put("Itdata","1");
                            historyList.add(map);
                        }
                        // An empty first page swaps the grid for the empty-state view; an empty
                        // later page only toasts and keeps the grid as it was.
                        if (array.size()>0){
                            ll_no_data.setVisibility(View.GONE);
                            pullToRefreshGridView.setVisibility(View.VISIBLE);
                        }else {
                            Toast.makeText(getMyActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                            if (page==1){
                                ll_no_data.setVisibility(View.VISIBLE);
                                pullToRefreshGridView.setVisibility(View.GONE);
                            }
                        }
                        // Compares this response, not the accumulated list, against the page size.
                        // It runs before fillers are added, so fillers never count.
                        if (array.size()<15){
                            Aretheremore=false;
                        }
                        // A non-empty list shorter than three rows is padded with filler rows. The
                        // loop bound rereads the growing size: from 1 row, i=0 and i=1 pass and at
                        // i=2 the bound is 3-3+1=1, so 2 rows are added, ending at 3. From 2 rows,
                        // 2 are also added, ending at 4.
                        if (historyList.size()>0&&historyList.size()<3){
                            for (int i = 0; i <=3-historyList.size()+1 ; i++) {
                                Map map=new HashMap();
                                map.put("vlRtmp","");
                                map.put("irRtmp","");
                                map.put("name","");
                                map.put("id","");
                                map.put("image","");
                                map.put("Itdata","2");
                                historyList.add(map);
                            }
                        }
                        mMyAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mMyAdapter.notifyDataSetChanged();
                        Toast.makeText(getMyActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Failure reply: a page above 1 is stepped back so the next pull-up asks for the
                // same page again, while page 1 stays 1. The message text is read from msg.obj.
                case -1:
                    if (page > 1) {
                        page = page - 1;
                    }
                    Toast.makeText(getMyActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    /**
     * Scales bitmap to exactly outWidth by outHeight through the shader matrix, each axis on its
     * own, so the aspect ratio is not kept. Example: a 200x100 source drawn at 100x100 uses scales
     * 0.5 and 1.0. It paints a rounded rectangle inset by boarder on every side with corner radius
     * radius. A null bitmap returns null, and the input bitmap is not recycled.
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
//获取画布
        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
//位图着色器
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(matrix);
        paint.setShader(bitmapShader);
        RectF rectF = new RectF(boarder, boarder, outWidth - boarder, outHeight - boarder);
        canvas.drawRoundRect(rectF, radius, radius, paint);
//绘制边框
        if (boarder > 0) {
            Paint boarderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boarderPaint.setColor(0xff00ff00);
            boarderPaint.setStyle(Paint.Style.STROKE);
            boarderPaint.setStrokeWidth(boarder);
            canvas.drawRoundRect(rectF, radius, radius, boarderPaint);
        }
        return output;
    }
    /**
     * Returns one frame of the video at localPath. It returns null when setDataSource throws
     * IllegalArgumentException or no frame can be read; other runtime exceptions are not caught.
     * The empty map passes no extra headers.
     */
    public static Bitmap getLocalVideoBitmap(String localPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(localPath, new HashMap());
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // release() declares IOException, so it needs its own catch; placing it in finally
            // frees the retriever on both success and failure.
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return bitmap;
    }
    /**
     * Picasso transformation that rounds an image's corners. It first paints an opaque rounded
     * rectangle, then draws the source with SRC_ATOP. That mode keeps source pixels only where the
     * rectangle was painted, so the corners stay transparent.
     */
    public class CircleCornerForm implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            //源图片的宽度
            int widthLight = source.getWidth();
            //源图片的高度
            int heightLight = source.getHeight();
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
            //创建边角效果的画布
            Canvas canvas = new Canvas(output);
            //画笔
            Paint paintColor = new Paint();
            paintColor.setFlags(Paint.ANTI_ALIAS_FLAG);
            //圆角区域
            RectF rectF = new RectF(new Rect(0, 0, widthLight, heightLight));
            //画布画出边角
            canvas.drawRoundRect(rectF, widthLight / 18, heightLight / 18, paintColor);
            //使用上层画笔去画原图
            Paint paintImage = new Paint();
            paintImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(source, 0, 0, paintImage);
            //回收原图
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // Picasso adds this to its cache key; it can be constant because the transformation
            // takes no parameters.
            return "roundcorner";
        }

    }
}
