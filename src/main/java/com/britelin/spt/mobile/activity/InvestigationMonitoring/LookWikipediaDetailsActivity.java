/*
 * Shows the encyclopedia details for one species. On start it reads the user id and token from the
 * "user_info" preferences and takes the entry name from the JSON in the "data" intent extra. It
 * then calls NetworkUtils.getBaidu with that name, the configured "host" address, the token and
 * the mHandler instance. The reply comes back as a message on mHandler. Code 30 carries the
 * response text: it fills the name, Latin name, feature and distribution views, loads a picture
 * that is scaled and then rounded, and puts the non-empty taxonomy names into a grid. Code -30
 * shows a failure toast.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.adapter.TotalClassAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.util.Vector;

import uk.co.senab.photoview.PhotoView;

public class LookWikipediaDetailsActivity extends BaseActivity {

    private LinearLayout head_return_linearlayout;
    private TextView tv_title;

    private String staffId;
    private String mToken;
    private Handler mHandler;

    /**
     * Taxonomy labels in rank order, phylum first and species last. Nothing clears this list, so
     * each success message adds to the labels already there.
     */
    private Vector<String> lableList = new Vector<>();


    private ImageView imageview;
    private GridView gridview;

    private PhotoView photoView;
    private TotalClassAdapter adapter;

    private Bitmap bitmap;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.actibity_lookwikipedia_details, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("查看百科");

        // Both values fall back to an empty string when the preference is absent; only the token
        // is passed on to the request.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = sharedPreferences.getString("user_id", "");
        mToken = sharedPreferences.getString("token", "");
        // The handler must exist before FillingTtUI runs, because the request is given this
        // handler to send its result back to.
        mHandler = new mHandler();

        FillingTtUI();
    }

    /**
     * Looks up the image and grid views before starting the request, so they are already set when
     * the handler later fills them.
     */
    private void FillingTtUI() {
        String data = getIntent().getStringExtra("data");
        JSONObject jsonObject = JSON.parseObject(data);


        imageview = findViewById(R.id.image);

        gridview = findViewById(R.id.gridview);


        // The result is expected back on mHandler with what = 30 on success or -30 on failure.
        NetworkUtils.getBaidu(jsonObject.getString("name"),DefineDBTools.getUrl(LookWikipediaDetailsActivity.this,"host"),mHandler,mToken);
    }


    class mHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 30://百科详情获取成功
                    // Concatenation turns the message object into its string form; only an exactly
                    // empty string skips the rendering below.
                    String mdata = "" + msg.obj;
                    if (!mdata.equals("")) {
                        JSONObject jsonObject = JSON.parseObject(mdata);
                        // The fields used below sit under the top-level "data" object of the
                        // reply.
                        jsonObject = jsonObject.getJSONObject("data");

                        TextView name = findViewById(R.id.name);
                        name.setText(jsonObject.getString("scientificCnName"));
                        TextView names = findViewById(R.id.names);
                        names.setText(jsonObject.getString("scientificLatinName"));

                        // The picture URL is the image server prefix from resources plus imgPath.
                        // Picasso applies the two transformations in order: first scale to the
                        // view width, then round the corners of the scaled result.
                        Picasso.with(LookWikipediaDetailsActivity.this).load(getResources().getString(R.string.web_head_image_server_url)+jsonObject.getString("imgPath")).transform(transformation)
                                .transform(new CircleCornerForm())
                                .placeholder(R.drawable.default_img).into(imageview);
                        TextView feature = findViewById(R.id.feature);
                        feature.setText(jsonObject.getString("feature"));
                        TextView distribution = findViewById(R.id.distribution);
                        distribution.setText(jsonObject.getString("distributionArea"));



                        // Each rank is added only when its name is non-empty, so the grid shows 0
                        // to 7 labels. For example, a missing subphylum gives phylum, class,
                        // order, family, genus, species.
                        if (!TextUtils.isEmpty(jsonObject.getString("phylumCnName"))){
                            lableList.add(jsonObject.getString("phylumCnName"));
                        }

                        if (!TextUtils.isEmpty(jsonObject.getString("subphylumCnName"))){
                            lableList.add(jsonObject.getString("subphylumCnName"));
                        }
                        if (!TextUtils.isEmpty(jsonObject.getString("classCnName"))){
                            lableList.add(jsonObject.getString("classCnName"));
                        }
                        if (!TextUtils.isEmpty(jsonObject.getString("orderCnName"))){
                            lableList.add(jsonObject.getString("orderCnName"));
                        }
                        if (!TextUtils.isEmpty(jsonObject.getString("familyCnName"))){
                            lableList.add(jsonObject.getString("familyCnName"));
                        }
                        if (!TextUtils.isEmpty(jsonObject.getString("genusCnName"))){
                            lableList.add(jsonObject.getString("genusCnName"));
                        }

                        if (!TextUtils.isEmpty(jsonObject.getString("speciesCnName"))){
                            lableList.add(jsonObject.getString("speciesCnName"));
                        }


                        // A new adapter is built on the shared list every time, replacing any
                        // earlier one on the grid.
                        adapter = new TotalClassAdapter(LookWikipediaDetailsActivity.this,lableList);
                        gridview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }
                    break;
                case -30://服务器获取失败
                    Toast.makeText(LookWikipediaDetailsActivity.this, "服务器异常,获取详情失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Changes window flags so that the content can extend under the status bar.
     */
    private void showTooBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置透明状态栏,这样才能让 ContentView 向上
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //需要重新规划顶部布局
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            //需要重新设置状态栏的颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Returns true only when the connectivity service exists and reports an active network that is
     * available; no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isAvailable()) {
                flag = true;
            }
        }
        return flag;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Scales a loaded image down to the current width of the image view and keeps its aspect
     * ratio. For example, a 1200x800 source and a 600 px view give a ratio of 0.667 and a 600x400
     * result.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            // This is 0 before the view has been laid out. A source that is not empty then passes
            // the check below, its target height works out to 0, and the source is returned
            // unchanged.
            int targetWidth = imageview.getWidth();

            //如果图片小于设置的宽度，则返回原图
            if(source.getWidth()==0 || source.getWidth()<targetWidth){
                return source;
            }
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio);
            if (targetHeight != 0 && targetWidth != 0) {
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // Picasso expects a transformation that returns a new bitmap to recycle its input;
                // createScaledBitmap returns the source itself when the size does not change.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            } else {
                return source;
            }
        }

        @Override
        public String key() {
            // Picasso uses this key when caching. It is constant, so results for different view
            // widths share it.
            return "transformation desiredWidth";
        }
    };

    /**
     * Rounds the corners of a bitmap. It draws a filled rounded rectangle on a transparent canvas,
     * then draws the source with SRC_ATOP, so only source pixels inside the rectangle are kept.
     */
    public class CircleCornerForm implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int widthLight = source.getWidth();
            int heightLight = source.getHeight();

            Bitmap output = Bitmap.createBitmap(
                    source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            final Rect rect = new Rect(0, 0, widthLight, heightLight);

            //这里来控制圆角的弧度，
            final RectF rectF = new RectF(rect);

            // The corner radii use integer division of each side by 36. For example, 720x540 gives
            // radii of 20 and 15; sides under 36 px give square corners.
            canvas.drawRoundRect(rectF, widthLight / 36, heightLight / 36, paint);

            final Paint paintImage = new Paint();
            paintImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(source, 0.0F, 0.0F, paintImage);
            // The output is always a new bitmap, so the input is recycled as Picasso's contract
            // requires.
            source.recycle();

            return output;
        }

        @Override
        public String key() {
            return "roundcorner";
        }
    }



}
