/*
 * Shows one identification record passed as JSON in the "json" extra, with its state in the
 * "status" extra. Each entry of the record's "photo" array becomes an image URL for a banner. Each
 * entry's "obj" array lists the objects identified in that photo, and these are shown as
 * expandable rows by IdentificationAdapter. The list starts with the first photo's objects and is
 * swapped when the banner page changes. When the status is not "5", a button is shown that opens
 * PreventionAndTreatmentActivity with the record's id. After layout, each row re-wraps its longer
 * text with explicit line breaks.
 */
package com.britelin.spt.mobile.activity.Pest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class IdentificationDetailsActivity extends BaseActivity implements OnBannerListener {

    /**
     * One image URL per photo entry, in the same order as ja; banner click positions index into
     * it.
     */
    private ArrayList<String> list_path;
    private ImageView idiv;
    private RecyclerView idry;

    private Banner idbn;   //轮播

    private ImageView idupbt;
    private EventAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    private JSONArray mPhotoList = new JSONArray();
    /**
     * ja holds the raw photo entries; datalist holds the object list of the photo currently shown.
     */
    private JSONArray ja,datalist = new JSONArray();
    private JSONObject json;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_identification_details, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("鉴定详情");
        // Restyles the inherited menu text view: no background, white text, and a size that wraps
        // its content.
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height= ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width=ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        // This must be created before initView, which fills it.
        list_path=new ArrayList<>();

        // Parsed before initView, because both the photo parsing and the button's click handler
        // read this object.
        json=JSONObject.parseObject(getIntent().getStringExtra("json"));
        initView();
    }

    private void initView(){
        // Any exception during setup is caught here and ignored. The steps after the failing one
        // do not run, for example when the "status" extra is absent or the photo array is empty.
        try {
            idiv = findViewById(R.id.idiv);
            idupbt=findViewById(R.id.idupbt);
            idupbt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the record id to the treatment screen.
                    startActivity(new Intent(IdentificationDetailsActivity.this,PreventionAndTreatmentActivity.class).putExtra("id",json.getString("id")));
                }
            });
            //判断是否已完成
            if(getIntent().getStringExtra("status").equals("5")){
                // Only the exact string "5" shows the finished badge and hides the button; any
                // other status shows the in-progress badge and the button.
                idiv. setBackgroundResource(R.drawable.ic_taskover);
                idupbt.setVisibility(View.GONE);
            }else{
                idiv. setBackgroundResource(R.drawable.ic_tasking);
                idupbt.setVisibility(View.VISIBLE);
            }

            // Each element is expected to carry a "rectUrl", a fallback "fileUrl", and an "obj"
            // array of identified objects.
            ja = JSONArray.parseArray(json.getString("photo"));

            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = JSONObject.parseObject(ja.get(i) + "");
                try {
                    // Builds the URL from the web server prefix plus rectUrl, replacing the
                    // "photo?url=ipPort" placeholder with the URL-encoded image server address. If
                    // this throws, for instance because rectUrl is missing, the catch uses the
                    // image server prefix plus fileUrl instead.
                    list_path.add(getResources().getString(R.string.web_server_url) + jo.getString("rectUrl").replace("photo?url=ipPort", "photo?url=" + URLEncoder.encode(getResources().getString(R.string.web_head_image_server_url), "UTF-8")));
                } catch (Exception e1) {
                    list_path.add(getResources().getString(R.string.web_head_image_server_url) + jo.getString("fileUrl"));
                }
            }

            // The layout manager must be set before an adapter is attached for rows to be laid
            // out.
            idry = findViewById(R.id.idry);
            linearLayoutManager = new LinearLayoutManager(this);
            idry.setLayoutManager(linearLayoutManager);



            //轮播
            idbn = findViewById(R.id.idbn);

            //设置banner样式
            idbn.setBannerStyle(1);
            //设置图片加载器
            idbn.setImageLoader(new MyLoader());
            //设置图片集合
            idbn.setImages(list_path);
            //设置banner动画效果
            idbn.setBannerAnimation(Transformer.Default);
            //设置轮播间隔并关闭自动轮播
            idbn.setDelayTime(3000);
            // Auto-play is off, so the 3000 ms delay above has no effect unless auto-play is
            // turned on again.
            idbn.isAutoPlay(false);
            //设置指示器位置（当banner模式中有指示器时）
            idbn.setIndicatorGravity(6).setOnBannerListener(this).start();


            // The list starts with the first photo's objects. An empty photo array throws here,
            // and the outer catch then skips the remaining setup.
            JSONArray jaa = JSONArray.parseArray(JSONObject.parseObject(ja.get(0) + "").getString("obj"));
            datalist = jaa;

            // On first show the adapter is attached only for a non-empty list; the page listener
            // below attaches it whenever the list is non-null.
            if (datalist.size() > 0) {
                IdentificationAdapter identificationAdapter = new IdentificationAdapter(datalist);
                idry.setAdapter(identificationAdapter);
                identificationAdapter.notifyDataSetChanged();
            }


            // Keeps the object list in step with the banner page.
            idbn.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    try {
                        Log.d("sadjghfjsagdhfj", "" + i);
                        // Page i is read as photo i - 1, so page 1 shows the first photo's
                        // objects. An index out of range throws, is caught below, and leaves the
                        // previous list on screen.
                        JSONArray jaa = JSONArray.parseArray(JSONObject.parseObject(ja.get(i-1) + "").getString("obj"));
                        datalist = jaa;

                        if (datalist != null) {
                            IdentificationAdapter identificationAdapter = new IdentificationAdapter(datalist);
                            idry.setAdapter(identificationAdapter);
                            identificationAdapter.notifyDataSetChanged();
                        }
                        Log.d("sadjghfjsagdhfj",""+String.valueOf(datalist));
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // Clicking a banner image opens PreviewActivity with that photo's URL and isDelete 0,
            // using request code 103.
            idbn.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    Intent intent = new Intent(IdentificationDetailsActivity.this, PreviewActivity.class);
                    intent.putExtra("url", list_path.get(position));
                    intent.putExtra("isDelete", 0);
                    startActivityForResult(intent, 103);
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Required by OnBannerListener; the listener set in initView handles the clicks.
     */
    @Override
    public void OnBannerClick(int position) {

    }

    //轮播图片加载器
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The banner is given list_path, so each path here is a String URL.
            Glide.with(context).load((String) path).into(imageView);
        }
    }

    /**
     * Binds one identified object per row. Tapping a row's header expands or collapses its detail
     * panel.
     */
    class IdentificationAdapter extends RecyclerView.Adapter<IdentificationAdapter.ViewHolder> {
        private EventAdapter.OnItemClickListener mOnItemClickListener;
        private JSONArray list;
        private DecimalFormat dff = new DecimalFormat("#0.00");
        public IdentificationAdapter(JSONArray list) {
            this.list = list;
        }

        public void setOnItemClickListener(EventAdapter.OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public IdentificationAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.identificationadapter, viewGroup, false);
            IdentificationAdapter.ViewHolder viewHodle = new IdentificationAdapter.ViewHolder(view);
            return viewHodle;
        }

        @Override
        public void onBindViewHolder(IdentificationAdapter.ViewHolder holder, int position) {
            try {
                // Each element is re-parsed from its string form, so plain maps and JSONObject
                // elements are both accepted.
                JSONObject dd = JSONObject.parseObject(list.get(position) + "");
                // Objects are numbered from 1 in list order.
                holder.idfdx.setText("对象" + (position + 1));
                // A type of "1" picks the first label; any other value, including a missing one,
                // picks the second.
                holder.idfzl.setText("1".equals(dd.getString("type"))?"虫害":"病害");

                holder.idfmc.setText(dd.getString("name"));

                holder.gfyf.setText(dd.getString("greatestOccurrenceMonth"));
                holder.jj.setText(dd.getString("bugRemark"));
                // Full-width commas and full stops are changed to their ASCII forms; a null or
                // empty value shows the placeholder text instead.
                String advise = dd.getString("remark");
                if (advise != null && !advise.equals("")) {
                    advise = advise.replaceAll("，", ",");
                    advise = advise.replaceAll("。", ".");
                    holder.csjy.setText(advise);

                    // Re-wrapping needs the view's measured width, so it waits for layout. The
                    // listener removes itself on its first call, so it runs once per bind.
                    holder.csjy.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    ViewTreeObserver obs = holder.csjy.getViewTreeObserver();
                                    obs.removeOnGlobalLayoutListener(this);
                                    String newText = autoSplitText(holder.csjy);
                                    if (!TextUtils.isEmpty(newText)) {
                                        holder.csjy.setText(newText);
                                    }
                                }
                            });
                } else {
                    holder.csjy.setText("无");
                }

                // Handled the same way as the advice text above.
                String physicsPrevent = dd.getString("physicsPrevent");
                if (physicsPrevent != null && !physicsPrevent.equals("")) {
                    physicsPrevent = physicsPrevent.replaceAll("，", ",");
                    physicsPrevent = physicsPrevent.replaceAll("。", ".");
                    holder.wlfz.setText(physicsPrevent);

                    holder.wlfz.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    ViewTreeObserver obs = holder.wlfz.getViewTreeObserver();
                                    obs.removeOnGlobalLayoutListener(this);
                                    String newText = autoSplitText(holder.wlfz);
                                    if (!TextUtils.isEmpty(newText)) {
                                        holder.wlfz.setText(newText);
                                    }
                                }
                            });
                } else {
                    holder.wlfz.setText("无");
                }
                // Handled the same way as the advice text above.
                String chemistryPrevent = dd.getString("chemistryPrevent");
                if (chemistryPrevent != null && !chemistryPrevent.equals("")) {
                    chemistryPrevent = chemistryPrevent.replaceAll("，", ",");
                    chemistryPrevent = chemistryPrevent.replaceAll("。", ".");
                    holder.hxfz.setText(chemistryPrevent);

                    holder.hxfz.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    ViewTreeObserver obs = holder.hxfz.getViewTreeObserver();
                                    obs.removeOnGlobalLayoutListener(this);
                                    String newText = autoSplitText(holder.hxfz);
                                    if (!TextUtils.isEmpty(newText)) {
                                        holder.hxfz.setText(newText);
                                    }
                                }
                            });
                } else {
                    holder.hxfz.setText("无");
                }


                // Clicking the header toggles the detail panel and shows the right arrow when it
                // is collapsed or the down arrow when it is expanded.
                holder.idfrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.ifdll.getVisibility() == View.VISIBLE) {
                            holder.idfrightarrow.setVisibility(View.VISIBLE);
                            holder.idfdownarrow.setVisibility(View.GONE);
                            holder.ifdll.setVisibility(View.GONE);
                        } else {
                            holder.idfrightarrow.setVisibility(View.GONE);
                            holder.idfdownarrow.setVisibility(View.VISIBLE);
                            holder.ifdll.setVisibility(View.VISIBLE);
                        }


                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Re-wraps the view's text by inserting explicit line breaks wherever the measured width
         * of the characters exceeds the available width. Each source line is kept whole if it
         * fits; otherwise it is filled one character at a time. For example, with a 100 px width
         * and 30 px characters, "abcd" becomes "abc\nd".
         */
        private String autoSplitText(final TextView tv) {
            final String rawText = tv.getText().toString(); //原始文本
            final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
            // The available width excludes the left and right padding.
            final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

            //将原始文本按行拆分
            String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
            StringBuilder sbNewText = new StringBuilder();
            for (String rawTextLine : rawTextLines) {
                // A line that fits as a whole is copied unchanged, with no per-character
                // measuring.
                if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                    //如果整行宽度在控件可用宽度之内，就不处理了
                    sbNewText.append(rawTextLine);
                } else {
                    //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                    float lineWidth = 0;
                    for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                        char ch = rawTextLine.charAt(cnt);
                        lineWidth += tvPaint.measureText(String.valueOf(ch));
                        if (lineWidth <= tvWidth) {
                            sbNewText.append(ch);
                        } else {
                            sbNewText.append("\n");
                            lineWidth = 0;
                            // Stepping back one character makes the loop handle the overflowing
                            // character again, now as the first character of the new line with the
                            // width reset to zero.
                            --cnt;
                        }
                    }
                }
                // Every source line ends with a newline here; the check below removes the last
                // one.
                sbNewText.append("\n");
            }

            //把结尾多余的\n去掉
            if (!rawText.endsWith("\n")) {
                // Keeps the output's final newline only when the input had one. Empty input gives
                // [""], then "\n", and this deletion returns "".
                sbNewText.deleteCharAt(sbNewText.length() - 1);
            }
            return sbNewText.toString();
        }


        @Override
        public int getItemCount() {
            // Assumes the list is non-null; both callers pass arrays parsed from the photo
            // entries.
            return list.size();
        }

        /**
         * Replaces the data without notifying the RecyclerView; a refresh has to be triggered
         * separately.
         */
        public void setListData (JSONArray listData){
            list = listData;
        }


       /**
        * Holds the row's views, looked up once when the row is created, so binding does not search
        * the view tree again.
        */
       public class ViewHolder extends RecyclerView.ViewHolder {

            TextView idfdx;
            TextView idfzl;
            TextView idfmc;
            TextView idfsm;

            TextView gfyf;
            TextView jj;
            TextView csjy;
            TextView wlfz;
            TextView hxfz;

            ImageView idfrightarrow;
            ImageView idfdownarrow;
            RelativeLayout idfrl;
            private LinearLayout ifdll;



            public ViewHolder(View itemView) {
                super(itemView);
                idfdx = itemView.findViewById(R.id.idfdx);
                idfzl = itemView.findViewById(R.id.idfzl);
                idfmc = itemView.findViewById(R.id.idfmc);
                idfsm = itemView.findViewById(R.id.idfsm);

                gfyf = itemView.findViewById(R.id.gfyf);
                jj = itemView.findViewById(R.id.jj);
                csjy = itemView.findViewById(R.id.csjy);
                wlfz = itemView.findViewById(R.id.wlfz);
                hxfz = itemView.findViewById(R.id.hxfz);

                idfrightarrow = itemView.findViewById(R.id.idfrightarrow);
                idfdownarrow = itemView.findViewById(R.id.idfdownarrow);
                idfrl = itemView.findViewById(R.id.idfrl);
                ifdll = itemView.findViewById(R.id.ifdll);


            }
        }
    }
}
