/*
 * Shows a paged grid of monitoring video channels loaded from a server. Pull-down reloads page 1
 * and pull-up asks for the next page. getDataL builds the JSON request and hands it with myHandler
 * to NetworkUtils.getManageVideo. MyHandler then handles messages with what 1 (a JSON array string
 * in obj) or -1 (error text), fills historyList and tells MyAdapter to redraw, since both use the
 * same list. Tapping a real row opens VideoMainActivity with that row's stream fields. Two static
 * bitmap helpers sit alongside and are not called here.
 */
package com.britelin.spt.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ManagementProtectionFragment extends BaseFragment implements View.OnClickListener{
/**
 * Same list object that MyAdapter reads, so MyHandler's changes appear after notifyDataSetChanged.
 * Each entry is a map whose Itdata is "1" for a server row or "2" for a blank padding row.
 */
private List<Map> historyList = new ArrayList<Map>();
    private MyAdapter mMyAdapter;
    private MyHandler myHandler;
    private PullToRefreshGridView pullToRefreshGridView;
    /**
     * 1-based index sent as pageIndex: reset to 1 on pull-down, raised on pull-up and stepped back
     * by MyHandler when a request fails.
     */
    private int page = 1;
    /**
     * Used only to close the refresh indicator after a fixed delay.
     */
    private Handler handler = new Handler();
    private GridView refreshableView;
    private LinearLayout ll_no_data;
    /**
     * Cleared when a page returns fewer than 15 rows; pull-up then only shows a toast until
     * pull-down sets it again.
     */
    private boolean Aretheremore = true;
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_monitoring, container, false);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

        // Must exist before getDataL runs below, because the request passes it as the reply
        // target.
        myHandler = new MyHandler();
        pullToRefreshGridView = (PullToRefreshGridView) view
                .findViewById(R.id.fragment_monitoring_gv);
        // BOTH turns on the pull-down header and the pull-up footer, which feed the two callbacks
        // of the listener below.
        pullToRefreshGridView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        refreshableView=pullToRefreshGridView.getRefreshableView();
        ll_no_data= (LinearLayout) view.findViewById(R.id.ll_no_data);
        // The (true, false) proxy changes only the header labels; the (false, true) proxy below
        // changes only the footer.
        ILoadingLayout startLabels = pullToRefreshGridView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新");
        startLabels.setReleaseLabel("刷新完成");

        ILoadingLayout endLabels = pullToRefreshGridView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉下载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载");
        endLabels.setReleaseLabel("加载完成");

        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Resetting page before the request makes MyHandler take its page==1 branch and
                // replace the list instead of appending.
                page = 1;
                Aretheremore=true;
                // The indicator is closed after 2 seconds whether or not the reply has arrived.
                getDataL();
                // 下拉刷新操作
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 结束刷新状态
                        pullToRefreshGridView.onRefreshComplete();

                    }
                }, 2000);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {

                // With no more data, page is left unchanged, so repeated pull-ups neither skip
                // pages nor send requests.
                if(Aretheremore){
                    page++;
                    getDataL();
                }else{
                    Toast.makeText(getMyActivity(), "暂无更多数据",Toast.LENGTH_SHORT).show();
                }
                // 上拉加载操作
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 结束加载状态

                        pullToRefreshGridView.onRefreshComplete();
                    }
                }, 2000);
            }
        });

        // The adapter keeps a reference to historyList rather than its own copy.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        pullToRefreshGridView.setAdapter(mMyAdapter);

        pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only server rows (Itdata "1") open the player; blank padding rows do nothing
                // when tapped.
                if((historyList.get(position).get("Itdata")).equals("1")){
                    Intent intent=new Intent(getMyActivity(),VideoMainActivity.class);
                    // Prefixing "" turns any value into a string, so a null field arrives as the
                    // text "null".
                    intent.putExtra("vlRtmp",""+historyList.get(position).get("vlRtmp"));
                    // irRtmp is always sent empty, even though MyHandler stores a value for it.
                    intent.putExtra("irRtmp","");
                    intent.putExtra("id",""+historyList.get(position).get("id"));
                    intent.putExtra("image",""+historyList.get(position).get("image"));
                    intent.putExtra("name",""+historyList.get(position).get("name"));
                    intent.putExtra("ptzFlag",""+historyList.get(position).get("ptzFlag"));
                    intent.putExtra("type","1");
                    startActivity(intent);
                }
            }
        });
        // First load, with page still at its initial value of 1.
        getDataL();
        setOnClick();
    }




    private void setOnClick() {
        ll_no_data.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_no_data:
                // Tapping the no-data view repeats the request for the current page.
                getDataL();
                break;
        }
    }

   /**
    * Sends one page request. The reply arrives later through myHandler, not as a return value.
    */
   public void getDataL(){
       SharedPreferences sp_user = getActivity().getSharedPreferences("user_info",getActivity().MODE_PRIVATE);
       // An empty string is sent as userId when none has been stored.
       String userId = sp_user.getString("user_id", "");
       JSONObject jsonObject=new JSONObject();
       jsonObject.put("platFormId",getResources().getString(R.string.control_pictures));
       jsonObject.put("pageIndex", page);
       // The page size goes as the string "15", while pageIndex is an int. MyHandler's end-of-data
       // check uses the same 15.
       jsonObject.put("pageSize","15");
       jsonObject.put("userId",userId);
       NetworkUtils.getManageVideo(jsonObject, DefineDBTools.getUrl(getMyActivity(), "host"),myHandler);
   }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the current resources configuration rather than newConfig: 3 columns in landscape,
        // 1 in portrait, unchanged otherwise.
        if (this.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            refreshableView.setNumColumns(3);
            Log.d("wqerwqerwqerwqe","横的");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("wqerwqerwqerwqe","竖的");
            refreshableView.setNumColumns(1);
        }

    }
    //监控的adapter
    class MyAdapter extends BaseAdapter {
        private List mHistoryList;
        private LayoutInflater inflater;
        private Context mContext;

        /**
         * Stores the caller's list reference, so changes made through historyList are seen here.
         */
        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            this.mContext = context;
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
            // The id is just the position, so it does not stay attached to a channel when rows
            // shift.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A new view is inflated and its children cached in a ViewHolder tag only once;
            // recycled views reuse the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_monitoring_history, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_monitoring_history_name);
                viewHolder.iv_new = (ImageView) convertView.findViewById(R.id.item_monitoring_history_img);
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Map map = (Map) mHistoryList.get(position);
            viewHolder.name.setText(""+map.get("name"));
            // 设置背景透明度
            viewHolder.linearLayout.getBackground().setAlpha(50);
            // Rows without an image URL make no Picasso request and clear the recycled image.
            if(map.get("image")!=null&&!(map.get("image")).equals("")){
                // fit() resizes the image to the ImageView's size before CircleCornerForm rounds
                // its corners, and the placeholder shows while it loads.
                Picasso.with(mContext).load("" + map.get("image")).fit().transform(new CircleCornerForm()).placeholder(R.drawable.fire_video_bg).into(viewHolder.iv_new);
            }else{
                Picasso.with(mContext).cancelRequest(viewHolder.iv_new);
                viewHolder.iv_new.setImageDrawable(null);
            }
            return convertView;
        }

        //每一个item的控件
        private final class ViewHolder {
            private TextView name;
            private ImageView iv_new;
            protected LinearLayout linearLayout;
        }
    }

    //解析监控中网络请求回来的数据
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The reply is dispatched on msg.what: 1 for data, -1 for a failed request.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // The list is cleared before parsing, so if page 1 fails to parse, the
                        // catch redraws an empty grid.
                        if(page==1){
                            historyList.clear();
                        }

                        // Any parse or cast error falls into the catch, which still refreshes the
                        // adapter and shows a toast.
                        JSONArray o = JSON.parseArray("" + msg.obj);
                        Log.e("FF",o.size()+"-"+page);
                        for (int i = 0; i < o.size(); i++) {
                            // Each field is read as a string from the element; the adapter prints
                            // name and loads image from these values.
                            JSONObject object = o.getJSONObject(i);
                            Map map = new HashMap<String, String>();
                            String vlRtmp=object.getString("vlRtmp");
                            Log.e("vlRtmp23",vlRtmp+"--"+object.getString("vlRtmp"));
                            map.put("vlRtmp", vlRtmp);
                            map.put("irRtmp", object.getString("irRtmp"));
                            map.put("name", object.getString("name"));
                            map.put("id", object.getString("id"));
                            map.put("image", object.getString("image"));
                            map.put("ptzFlag", object.getString("ptzFlag"));
                            // Marks the row as real, so item clicks may open it.
                            map.put("Itdata","1");
                            historyList.add(map);
                        }


                        // An empty page gives a toast. Only on page 1 does the grid give way to
                        // the no-data view; later pages keep the rows already shown.
                        if (o.size() > 0) {
                            ll_no_data.setVisibility(View.GONE);
                            pullToRefreshGridView.setVisibility(View.VISIBLE);
                        } else{
                            Toast.makeText(getMyActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                           if(page==1){
                                ll_no_data.setVisibility(View.VISIBLE);
                                pullToRefreshGridView.setVisibility(View.GONE);
                            }
                        }
                        // This compares this page's count against the page size of 15 sent in
                        // getDataL, so the blank items never count.
                        if(o.size()<15) {
                            Aretheremore = false;
                        }


                        // 数据太少时补充空白占位项
                        if(historyList.size()>0&&historyList.size()<3){
                            for(int i=0;i<=3-historyList.size()+1;i++){
                                Map map = new HashMap<String, String>();
                                map.put("vlRtmp","");
                                map.put("irRtmp", "");
                                map.put("name", "");
                                map.put("id","");
                                map.put("image", "");
                                // Padding rows use Itdata "2", carry no ptzFlag key and have an
                                // empty image, so the adapter clears their picture.
                                map.put("Itdata","2");
                                historyList.add(map);
                            }

                        }

                        // Needed because the list was changed in place; without it the grid keeps
                        // showing the old rows.
                        mMyAdapter.notifyDataSetChanged();


                    } catch (Exception e) {
                        e.printStackTrace();
                        mMyAdapter.notifyDataSetChanged();
                        Toast.makeText(getMyActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
                // On failure, msg.obj carries the text shown to the user. A failed pull-up steps
                // page back, so the next pull-up asks for the same page again.
                case -1:
                    // Page 1 is never stepped back, so page stays at 1 or more.
                    if (page > 1) {
                        page = page - 1;
                    }
                    // The failure message passes msg.obj through toString for display.
                    Toast.makeText(getMyActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }


        }
    }



    //监控item图片的圆角
    public class CircleCornerForm implements Transformation {

        /**
         * Copies the source onto a new ARGB_8888 bitmap of the same size, kept only inside a
         * rounded rectangle. The corner radii are width/18 and height/18 in integer division, for
         * example 20 and 13 for a 360x240 image. The rounded shape is drawn first; SRC_ATOP then
         * keeps the image's pixels only where that shape is opaque. The source is recycled because
         * a new bitmap is returned, as Picasso's Transformation contract requires.
         */
        @Override
        public Bitmap transform(Bitmap source) {
            int widthLight = source.getWidth();
            int heightLight = source.getHeight();
            Bitmap output = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paintColor = new Paint();
            paintColor.setFlags(Paint.ANTI_ALIAS_FLAG);
            //矩形
            RectF rectF = new RectF(new Rect(0, 0, widthLight, heightLight));
            //paintImage 依照 paintColor 对应的矩形图案来裁剪自己
            canvas.drawRoundRect(rectF, widthLight / 18, heightLight / 18, paintColor);
            Paint paintImage = new Paint();
            paintImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(source, 0, 0, paintImage);
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // Becomes part of Picasso's cache key; it is fixed because the transform takes no
            // parameters.
            return "roundcorner";
        }
    }

    /**
     * Draws bitmap scaled to outWidth x outHeight into a rounded rectangle inset by boarder on
     * each side, then adds a green outline of that width when boarder is positive. Returns null
     * for a null bitmap.
     */
    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int outWidth, int outHeight, int radius,int boarder){
        if(bitmap == null){
            return null;
        }

        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // Separate x and y factors stretch the image without keeping its aspect ratio: 200x100
        // into 100x100 gives 0.5 and 1.0.
        float widthScale = outWidth*1f / bmpWidth;
        float heightScale = outHeight*1f /bmpHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(widthScale, heightScale);

        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        // create a canvas with the specified bitmap to draw into
        Canvas mCanvas = new Canvas(output);
        // create a paint instance
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //new BitmapShader with bmp
        BitmapShader mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shader's local matrix does the scaling, so the source is sampled at output size
        // without first making a scaled copy; CLAMP repeats edge pixels beyond the image.
        mBitmapShader.setLocalMatrix(matrix);
        mPaint.setShader(mBitmapShader);//set paint shader

        //draw round rectangle with shader
        RectF rectF = new RectF(boarder,boarder,outWidth-boarder,outHeight-boarder);
        // With boarder 0 the shape fills the whole output; larger values shrink it inward by that
        // many pixels per side.
        mCanvas.drawRoundRect(rectF, radius, radius, mPaint);

        if(boarder>0){
            //drow rectangle stroke with specified color
            Paint mPaint_stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint_stroke.setColor(Color.GREEN);//boarder color
            mPaint_stroke.setStyle(Paint.Style.STROKE);
            mPaint_stroke.setStrokeWidth(boarder);//boarder width
            //draw round rectangle with stroke paint
            mCanvas.drawRoundRect(rectF, radius, radius, mPaint_stroke);
        }

        return output;
    }





    /**
     * 通过 MediaMetadataRetriever.getFrameAtTime() 从本地视频文件中获取一帧图像作为截图
     * @param localpath 视频文件路径
     * @return 获取到的图像，失败时为 null
     */
    public static Bitmap getLocalVideoBitmap(String localpath) {
        // Opens the file at localpath and returns one representative frame, or null if the path is
        // rejected.
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(localpath, new HashMap<String, String>());

            bitmap = mediaMetadataRetriever.getFrameAtTime();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } finally {
            // Released in finally so the retriever's resources are freed even when setDataSource
            // throws; release declares IOException, which must be caught here.
            try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return bitmap;
    }

}
