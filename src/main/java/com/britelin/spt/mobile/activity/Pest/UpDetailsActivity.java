/*
 * Shows the details of one pest report passed as a JSON string in the "json" extra. initFindView
 * parses it into bigjo and takes the first entry of its approveMsg list as jo. initview then fills
 * the text views from both objects: operator, weather, tool and remark come from jo, while area,
 * position, time and pest data come from bigjo. The photo list is turned into full image URLs and
 * shown in a four-column grid, and tapping an image opens PreviewActivity on the whole list.
 */
package com.britelin.spt.mobile.activity.Pest;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;

public class UpDetailsActivity extends BaseActivity {
    private TextView udoperator,udweather,udtool,udregion,udlonlat,udtime,udexplain;
    private JSONObject bigjo,jo;
    private RecyclerView udimg;
    private JSONArray mPhotoList = new JSONArray();
    private EventAdapter mAdapter;
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_up_details, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

        mTitleTV.setText("病虫害上报详情");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);

        String json = getIntent().getStringExtra("json");
        // The same string is parsed again on the next line rather than read from bigjo; both
        // parses hold the same content.
        bigjo=(JSONObject) JSONObject.parse(json);
        Log.d("sadhfjkshdajf",""+bigjo);
        // Turning approveMsg into text first lets it parse whether the field holds a string or an
        // already parsed array. When it has no entry, an empty object leaves the views that come
        // from it blank.
        JSONArray approveMsg=JSONArray.parseArray(""+((JSONObject) JSONObject.parse(json)).get("approveMsg"));
        // Only the first approval entry is shown; any later entries are ignored.
        jo=(approveMsg==null||approveMsg.isEmpty())?new JSONObject():(JSONObject) approveMsg.get(0);
        Log.d("xixihaha",""+jo);
        initview();
    }
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void initview() {
        // Any exception stops the setup at that point and is only printed. The remaining views
        // keep their layout text, and if the failure comes before the photos, the grid gets no
        // adapter.
        try {
            udoperator=(TextView)findViewById(R.id.udoperator);//操作者
            udoperator.setText(jo.getString("name"));

            udweather=(TextView)findViewById(R.id.udweather);//天气
            udweather.setText(jo.getString("weather"));

            udtool=(TextView)findViewById(R.id.udtool);//工具
            udtool.setText(jo.getString("patrolTool"));

            udregion=(TextView)findViewById(R.id.udregion);//区域
            udregion.setText(bigjo.getString("polygonName"));

            udlonlat=(TextView)findViewById(R.id.udlonlat);//经纬
            // Longitude and latitude are joined with a slash, so lon 120.1 and lat 30.2 give
            // "120.1/30.2"; a missing key shows as "null" in that spot.
            udlonlat.setText(bigjo.getString("lon")+"/"+bigjo.getString("lat"));

            udtime=(TextView)findViewById(R.id.udtime);//创建时间
            udtime.setText(bigjo.getString("createDate"));

            udexplain=(TextView)findViewById(R.id.udexplain);//说明
            udexplain.setText(jo.getString("remark"));

            //病虫害资料
            ((TextView)findViewById(R.id.small_place)).setText(bigjo.getString("smallPlace"));//大致位置
            ((TextView)findViewById(R.id.wendu)).setText(bigjo.getString("temperature"));//温度
            ((TextView)findViewById(R.id.shidu)).setText(bigjo.getString("humidity"));//湿度
            ((TextView)findViewById(R.id.jishengzhiwu)).setText(bigjo.getString("host"));//寄生植物
            ((TextView)findViewById(R.id.whq)).setText(bigjo.getString("plantCycle"));//危害期
            ((TextView)findViewById(R.id.kctype)).setText(bigjo.getString("bugType"));//虫种类
            ((TextView)findViewById(R.id.whbw)).setText(bigjo.getString("damagePart"));//受害部位
            ((TextView)findViewById(R.id.ct)).setText(bigjo.getString("bugCycle"));//虫态

            udimg=(RecyclerView)findViewById(R.id.udimg);//图片

            // Converting photo to text first lets parseArray accept it whether it is stored as a
            // string or as an array.
            JSONArray ja=JSONArray.parseArray(bigjo.get("photo")+"");
            for (int i = 0; i < ja.size(); i++) {
                // This local jo shadows the field jo for the rest of the loop body.
                JSONObject jo=JSONObject.parseObject(ja.get(i)+"");
                DefineDBTools.getFTPUrl(this, "radius");
                Log.d("sdxfgdtehfdhfd",""+getResources().getString(R.string.web_head_image_server_url)+jo.get("fileUrl"));
                // Each URL is the server prefix from the string resources followed by the entry's
                // fileUrl.
                mPhotoList.add(getResources().getString(R.string.web_head_image_server_url)+jo.get("fileUrl"));
            }

            mAdapter = new EventAdapter(this,mPhotoList);
            mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    Intent intent = new Intent(UpDetailsActivity.this, PreviewActivity.class);
                    // The preview receives the tapped URL, its position and the whole list as one
                    // JSON text, with isDelete set to 2; its result comes back under request code
                    // 103.
                    intent.putExtra("url",mPhotoList.get(position).toString());
                    intent.putExtra("isDelete", 2);
                    intent.putExtra("urllist", ""+String.valueOf(mPhotoList));
                    intent.putExtra("urlposition", position);
                    startActivityForResult(intent,103);
                }
            });
            udimg.setAdapter(mAdapter);
            GridLayoutManager manager = new GridLayoutManager(this,4);
            udimg.setLayoutManager(manager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
