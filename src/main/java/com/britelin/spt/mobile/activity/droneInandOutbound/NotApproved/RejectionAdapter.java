/*
 * Shows one expandable card per row id in a RecyclerView. Each card lists the row's fields as
 * read-only "value(unit)" text or as numeric edit boxes, and can also show a grid of photos. Typed
 * values are collected into records that getDate returns. Photo grids are held in per-row
 * EventAdapter objects. Picking or deleting photos runs through SelectPhotoActivity and
 * InOutPreviewActivity, and the host activity must pass their results back through
 * onActivityResult, which updates the grid and the SavePhotoList of {id, img} objects read through
 * getSavePhotoList.
 */
package com.britelin.spt.mobile.activity.droneInandOutbound.NotApproved;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.InOutPreviewActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RejectionAdapter  extends RecyclerView.Adapter<RejectionAdapter.ViewHodle> {
    private Context context;
    private WindowManager wm;
    /**
     * Maps each row id to a JSONArray of strings shaped like "{name,value,unit}". onBindViewHolder
     * looks up each row's array by its id.
     */
    private JSONObject datalist;
    /**
     * Row ids, one per card, so the row count equals this array's length. listtype is read at the
     * same index and must have at least as many entries.
     */
    private String[] list;
    private String[] listtype;
    /**
     * Zero shows each field as read-only "value(unit)" text. Any other value gives edit boxes
     * whose values are tracked in date.
     */
    private int IsModify;
    /**
     * Picks the photo mode: 1 is an editable grid with an add tile, 2 is a read-only grid built
     * from imgurl, 0 hides the photo area. Any other value leaves the photo area as the layout or
     * an earlier bind set it.
     */
    private int Ispicture;
    /**
     * Text of a JSON object keyed by row id, each key holding an array of image paths. It is only
     * read when Ispicture is 2. When it is empty or null, the photo area is hidden.
     */
    private String imgurl ="";
    /**
     * With the default of 2, edit boxes start filled with the field's value. Any other value
     * leaves them blank and records "0" as the starting value.
     */
    private int Isinput =2;
    /**
     * One record per editable field, with the keys name, id, value and unit. Binding a row
     * replaces that row's records.
     */
    private List<Map> date=new ArrayList<>();
    /**
     * Grows by one {id, img} object for each photo added through onActivityResult. A deletion
     * removes one matching object.
     */
    private final JSONArray SavePhotoList = new JSONArray();
    private final JSONArray mPhotoList = new JSONArray();
    private int number=0;
    /**
     * Maps a row position, as a String, to that row's photo EventAdapter. Both onBindViewHolder
     * and onActivityResult use this map, so keys must be written the same way in both.
     */
    private Map<Object,EventAdapter> map=new HashMap<>();
    private String image_header_name="";
    /**
     * Sets imgurl, which Ispicture mode 2 needs. Fields that a constructor does not set keep their
     * defaults: an empty imgurl and image_header_name, and Isinput 2.
     */
    public RejectionAdapter(String[] list,JSONObject datalist,  Context context, WindowManager wm, int IsModify,int Ispicture,String imgurl,String[] listtype) {
        this.list = list;
        this.datalist = datalist;
        this.context = context;
        this.wm = wm;
        this.IsModify = IsModify;
        this.Ispicture = Ispicture;
        this.imgurl = imgurl;
        this.listtype=listtype;
    }
    /**
     * Same as the first constructor, but also sets the heading shown above the photo grid. An
     * empty heading leaves the layout's text unchanged.
     */
    public RejectionAdapter(String[] list,JSONObject datalist,  Context context, WindowManager wm, int IsModify,int Ispicture,String imgurl,String[] listtype,String image_header_name) {
        this.list = list;
        this.datalist = datalist;
        this.context = context;
        this.wm = wm;
        this.IsModify = IsModify;
        this.Ispicture = Ispicture;
        this.imgurl = imgurl;
        this.listtype=listtype;
        this.image_header_name=image_header_name;
    }
    /**
     * Leaves imgurl empty. With Ispicture 2, the photo area is therefore hidden on every row.
     */
    public RejectionAdapter(String[] list,JSONObject datalist,  Context context, WindowManager wm, int IsModify,int Ispicture,String[] listtype) {
        this.list = list;
        this.datalist = datalist;
        this.context = context;
        this.wm = wm;
        this.IsModify = IsModify;
        this.Ispicture = Ispicture;
        this.listtype=listtype;
    }
    /**
     * The only constructor that sets Isinput. Passing anything but 2 makes edit boxes start blank.
     */
    public RejectionAdapter(String[] list,JSONObject datalist,  Context context, WindowManager wm, int IsModify,int Ispicture,String[] listtype,int Isinput) {
        this.list = list;
        this.datalist = datalist;
        this.context = context;
        this.wm = wm;
        this.IsModify = IsModify;
        this.Ispicture = Ispicture;
        this.listtype=listtype;
        this.Isinput=Isinput;
    }
    public RejectionAdapter(String[] list,JSONObject datalist,  Context context, WindowManager wm, int IsModify,int Ispicture,String[] listtype,String image_header_name) {
        this.list = list;
        this.datalist = datalist;
        this.context = context;
        this.wm = wm;
        this.IsModify = IsModify;
        this.Ispicture = Ispicture;
        this.listtype=listtype;
        this.image_header_name=image_header_name;
    }
    @Override
    public ViewHodle onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one view type and one layout. Field rows and photo grids are added during
        // bind, not here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listdevicelayout, parent, false);
        ViewHodle viewHodle = new ViewHodle(view);
        return viewHodle;
    }

    /**
     * Returns the live list, not a copy. Each edit box writes into it as the user types.
     */
    public List<Map> getDate() {
        return date;
    }

    /**
     * Looks up and keeps each view of the row layout once, so that repeated binds of a recycled
     * holder can reuse them.
     */
    public class ViewHodle extends RecyclerView.ViewHolder {
        private LinearLayout shebeixinxi;
        private LinearLayout real_laoyut;
        private LinearLayout picture_layout;
        private RecyclerView rv_image_or_video;
        private TextView tv_upimg_or_video_text;
        private TextView fly_id;
        private TextView fly_type;
        private LinearLayout peitaoshebeicb_layout;
        private LinearLayout mainLinerLayout;
        private LinearLayout ltsixpeitaoshebeill;
        private LinearLayout ltfourpeitaoshebeill;
        private TextView ltsixidtv;
        private TextView ltsixtypetv;
        private TextView propellertv ;
        private TextView lighttv;
        private TextView groundstationtv;
        private TextView batterytv ;
        private TextView chargertv ;
        private TextView boxtv ;
        private TextView lightwtv ;
        private TextView doubleonline ;
        private TextView speacktv;
        private TextView throwertv ;
        private ImageView peitaoshebeicb;
        private LinearLayout ltallll;
        private TextView peitaoname;
        private TextView ltfouridtv;
        private TextView ltfourtypetv;
        private TextView ltfourspeacktv;
        private TextView ltforredhottv;
        private TextView ltfourgroundstationtv;
        private TextView ltfourlighttv;
        private TextView ltfourbatterytv ;
        private TextView ltfourchargertv ;
        private TextView ltfourboxtv ;
        public ViewHodle(View itemView) {
            super(itemView);
            shebeixinxi = (LinearLayout) itemView.findViewById(R.id.shebeixinxi);
            real_laoyut = (LinearLayout) itemView.findViewById(R.id.real_laoyut);
            picture_layout=(LinearLayout)itemView.findViewById(R.id.picture_layout);
            rv_image_or_video=(RecyclerView)itemView.findViewById(R.id.rv_image_or_video);
            tv_upimg_or_video_text=(TextView)itemView.findViewById(R.id.tv_upimg_or_video_text);
            fly_id = (TextView) itemView.findViewById(R.id.fly_id);
            fly_type = (TextView) itemView.findViewById(R.id.fly_type);
            peitaoshebeicb_layout =(LinearLayout)itemView.findViewById(R.id.peitaoshebeicb_layout);
            mainLinerLayout=(LinearLayout)itemView.findViewById(R.id.MyTable);
            //<!--///////////////六轴无人机配套设备/////////////-->
            ltsixpeitaoshebeill=(LinearLayout)itemView.findViewById(R.id.ltsixpeitaoshebeill);
            ltfourpeitaoshebeill=(LinearLayout)itemView.findViewById(R.id.ltfourpeitaoshebeill);
            ltsixidtv=(TextView)itemView.findViewById(R.id.ltsixidtv);
            ltsixtypetv=(TextView)itemView.findViewById(R.id.ltsixtypetv);
            propellertv = (TextView) itemView.findViewById(R.id.propellertv);
            lighttv = (TextView) itemView.findViewById(R.id.lighttv);
            groundstationtv = (TextView) itemView.findViewById(R.id.groundstationtv);
            batterytv = (TextView) itemView.findViewById(R.id.batterytv);
            chargertv = (TextView) itemView.findViewById(R.id.chargertv);
            boxtv = (TextView) itemView.findViewById(R.id.boxtv);
            lightwtv = (TextView) itemView.findViewById(R.id.lightwtv);
            doubleonline = (TextView) itemView.findViewById(R.id.doubleonline);
            speacktv= (TextView)itemView.findViewById(R.id.speacktv);
            throwertv = (TextView) itemView.findViewById(R.id.throwertv);
            peitaoshebeicb=(ImageView)itemView.findViewById(R.id.peitaoshebeicb);

            //<!--///////////////四轴无人机配套设备/////////////-->
            ltallll=(LinearLayout)itemView.findViewById(R.id.ltallll);
            peitaoname=(TextView)itemView.findViewById(R.id.peitaoname);
            ltfouridtv=(TextView)itemView.findViewById(R.id.ltfouridtv);
            ltfourtypetv=(TextView)itemView.findViewById(R.id.ltfourtypetv);
            ltfourspeacktv=(TextView)itemView.findViewById(R.id.ltfourspeacktv);/*喊话器*/
            ltforredhottv=(TextView)itemView.findViewById(R.id.ltforredhottv);/*热感相机*/
            ltfourgroundstationtv=(TextView)itemView.findViewById(R.id.ltfourgroundstationtv);/*地面站*/
            ltfourlighttv=(TextView)itemView.findViewById(R.id.ltfourlighttv);/*探照灯*/
            ltfourbatterytv = (TextView) itemView.findViewById(R.id.ltfourbatterytv);/*电池*/
            ltfourchargertv = (TextView) itemView.findViewById(R.id.ltfourchargertv);/*充电器*/
            ltfourboxtv = (TextView) itemView.findViewById(R.id.ltfourboxtv);



        }

    }

    /**
     * Returns the live array that onActivityResult adds to and removes from.
     */
    public JSONArray getSavePhotoList() {
        return SavePhotoList;
    }

    @Override
    public void onBindViewHolder(ViewHodle holder, int position) {
        // Row width in pixels is the display width less 40. Field rows and labels are sized from
        // this value.
        int width=wm.getDefaultDisplay().getWidth() - 40;
        holder.fly_id.setText(list[position]);//设置编号
        holder.fly_type.setText(listtype[position]);
        ViewGroup.LayoutParams layoutParams = holder.real_laoyut.getLayoutParams();
        layoutParams.width=width;
        holder.real_laoyut.setLayoutParams(layoutParams);
        // Each row id is expected to have an array in datalist, because its size drives the field
        // loop below.
        JSONArray array = datalist.getJSONArray(list[position]);
        // A recycled holder still holds field rows from its last bind. Views tagged "field" are
        // removed in reverse order, so removing one does not shift the indexes still to be
        // checked.
        for(int c=holder.mainLinerLayout.getChildCount()-1;c>=0;c--){
            if("field".equals(holder.mainLinerLayout.getChildAt(c).getTag())){
                holder.mainLinerLayout.removeViewAt(c);
            }
        }
        // Clears this row's old edit records before the loop adds fresh ones. Without this,
        // rebinding would leave duplicate records that afterTextChanged would update together.
        for(int d=date.size()-1;d>=0;d--){
            if(list[position].equals(date.get(d).get("id"))){
                date.remove(d);
            }
        }
        for(int j=0;j<array.size();j++){
            String da=array.getString(j);
            // A null or empty entry is skipped. Later entries of the row are still drawn, and the
            // expand/collapse listener at the end is still attached.
            if(da==null||da.equals("")){
                continue;
            }
            LinearLayout linerLayout = new LinearLayout(context);
            // The label and the value view share this weighted half-width, 80 px tall layout, so
            // each takes half the row.
            LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(width/2, 80,1.0f);
            // Braces are dropped anywhere in the string before splitting on commas. For example,
            // "{Battery,3,pcs}" becomes name "Battery", value "3" and unit "pcs". An entry needs
            // at least three parts in that order.
            String s1=da.replace("{","");
            String s2=s1.replace("}","");
            String[] de=s2.split(",");
            TextView textview = new TextView(context);
            textview.setTextColor(context.getResources().getColor(R.color.black));
            textview.setTextSize(14);
            textview.setPadding(15,15,0,15);
            textview.setText(de[0]+"");
            linerLayout.addView(textview,pa);
            LinearLayout linerLayout1 = new LinearLayout(context);
            linerLayout1.setOrientation(linerLayout1.VERTICAL);
            LinearLayout.LayoutParams pa1 = new LinearLayout.LayoutParams(width, 80);
            linerLayout1.addView(linerLayout,pa1);
            View view=new View(context);
            view.setBackgroundResource(R.color.fade_grey);
            LinearLayout.LayoutParams pa2 = new LinearLayout.LayoutParams(width, 1);
            linerLayout1.addView(view,pa2);
            // The wrapper is 85 px tall: an 80 px field row plus a 1 px divider, with a little
            // extra space.
            LinearLayout.LayoutParams pa3 = new LinearLayout.LayoutParams(width, 85);
            linerLayout1.setTag("field");
            // The "field" tag lets the next bind of this holder find and remove this view.
            holder.mainLinerLayout.addView(linerLayout1,pa3);

            if(IsModify==0){
                TextView textview1 = new TextView(context);
                textview1.setTextColor(context.getResources().getColor(R.color.black));
                textview1.setTextSize(14);
                textview1.setGravity(Gravity.RIGHT);
                textview1.setPadding(15,15,40,15);
                // For the example entry, this shows "3(pcs)".
                textview1.setText(de[1] +"(" + de[2] + ")");
                linerLayout.addView(textview1,pa);
            }
            else{
                // In edit mode, each field gets one record with name, row id, unit and a starting
                // value of what the field shows ("0" when blank). getDate returns this live list.
                // The row's records are cleared at the start of each bind, so binding a row again
                // replaces them.
                Map<String,String> map=new HashMap<>();
                map.put("name",de[0]);
                map.put("id",list[position]);
                map.put("value",Isinput==2?de[1]:"0");
                map.put("unit",de[2]);
                date.add(map);
                LayoutInflater inflater = LayoutInflater.from(context);
                View child = inflater.inflate(R.layout.activity_fly_edittext, null);
                EditText editText=(EditText)child.findViewById(R.id.et);
                TextView textview1=(TextView)child.findViewById(R.id.tv);
                // Shows the stored value only in the default input mode. In the other mode the box
                // starts blank to match the "0" record.
                if(Isinput==2){
                    editText.setText(de[1]);
                }
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Finds records by field name and row id, so every record in this row with
                        // the same name gets the new value. Clearing the box keeps the last stored
                        // value.
                        if(date.size()>0){
                            for(int i=0;i<date.size();i++){
                                String id =date.get(i).get("id")+"";
                                String name=date.get(i).get("name")+"";
                                if(name.equals(de[0])&&id.equals(list[position])){
                                    String n=editText.getText().toString();
                                    if(!n.equals("")){
                                        // The value switches from the starting String to an Integer
                                        // once the user types, so readers of getDate must handle
                                        // both types.
                                        date.get(i).put("value",Integer.parseInt(n));
                                    }
                                    Log.e("11111222",de[0]);
                                }
                            }
                        }
                    }
                });
                // In edit mode the unit shows next to the box in parentheses, without the value.
                textview1.setText("(" + de[2] + ")");
                linerLayout.addView(child,pa);
            }
            // Picture handling sits inside the entry loop, so it runs once per entry. For
            // Ispicture == 1, each pass sets the row's single stored adapter again.
            if(Ispicture==1){
                holder.picture_layout.setVisibility(View.VISIBLE);
                if(!image_header_name.equals("")){
                    holder.tv_upimg_or_video_text.setText(image_header_name);

                }
                // A new grid starts with only the "addPic" tile. The cache check on the next line
                // means this happens only the first time a position is bound, so photos added
                // later survive rebinding and recycling.
                JSONArray mPhotoLists = new JSONArray();
                mPhotoLists.add("addPic");
                // Keys use the adapter position written as a String, such as "3". Results can only
                // reach this adapter if their "sda" extra equals that String.
                EventAdapter mAdapter = map.containsKey(position+"") ? map.get(position+"") : new EventAdapter(context, mPhotoLists);
                int Position = position;
                map.put(Position+"",mAdapter);
                holder.rv_image_or_video.setAdapter(mAdapter);

                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        // The click handler casts the context to Activity, because
                        // startActivityForResult needs an Activity. The adapter must therefore be
                        // built with an Activity context when photos are enabled.
                        Activity origin = (Activity) context;
                        JSONArray mPhotoLists = mAdapter.getmList();
                        // The "addPic" tile opens the picker. Any other tile opens the preview
                        // with deletion allowed.
                        if (mPhotoLists.get(position).equals("addPic")){
                            Intent intent = new Intent(context, SelectPhotoActivity.class);
                            // The count leaves out the add tile. For example, [a, b, addPic] sends
                            // 2.
                            intent.putExtra("photoNumber",mPhotoLists.size()-1);//当前图片的数量
                            intent.putExtra("maxPhoto",8);//最大传递的图片的数量
                            intent.putExtra("position",Position);//当前处于第几行
                            // Sends the grid's current list as JSON text and the row id, so the
                            // result can be tied back to this row.
                            intent.putExtra("mPhotoLists",""+mPhotoLists);
                            intent.putExtra("id",""+list[Position]);
                            // The request code is sent but not read when results come back.
                            // onActivityResult switches on the result code that the called screen
                            // returns.
                            origin.startActivityForResult(intent, 100);
                        }
                        else{
                            Intent intent = new Intent(context, InOutPreviewActivity.class);
                            intent.putExtra("url", mPhotoLists.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            intent.putExtra("position",Position);//当前处于第几行
                            intent.putExtra("mPhotoLists",""+mPhotoLists);
                            intent.putExtra("id",""+list[Position]);
                            origin.startActivityForResult(intent, 103);
                        }
                    }
                });
                // The grid shows four tiles per line.
                GridLayoutManager manager = new GridLayoutManager(context, 4);
                holder.rv_image_or_video.setLayoutManager(manager);
            }
            else if(Ispicture==0){
                holder.picture_layout.setVisibility(View.GONE);

            }
            else if(Ispicture==2){
                if(!image_header_name.equals("")){
                    holder.tv_upimg_or_video_text.setText(image_header_name);

                }
                // Builds a read-only grid from imgurl for this row id. A row with no array still
                // gets an empty grid.
                if(imgurl!=null&&!imgurl.equals("")){
                    JSONObject object= JSONObject.parseObject(imgurl);
                    JSONArray array1 = object.getJSONArray(""+list[position]);
                    JSONArray mPhotoLists = new JSONArray();
                    if(array1!=null&&array1.size()>0){
                        for(int i=0;i<array1.size();i++){
                            // Stored paths are relative, so each one is prefixed with the image
                            // server URL from string resources.
                            mPhotoLists.add(context.getResources().getString(R.string.web_head_image_server_url)+array1.get(i));
                        }
                    }
                    EventAdapter mAdapter = new EventAdapter(context, mPhotoLists);

                    holder.rv_image_or_video.setAdapter(mAdapter);
                    mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                        @Override
                        public void setOnItemClickListener(View view, int position) {
                            Activity origin = (Activity) context;
                            JSONArray mPhotoLists = mAdapter.getmList();
                            Intent intent = new Intent(context, InOutPreviewActivity.class);
                            intent.putExtra("url", mPhotoLists.get(position).toString());
                            intent.putExtra("isDelete", 0);
                            origin.startActivityForResult(intent, 103);
                        }
                    });
                    GridLayoutManager manager = new GridLayoutManager(context, 4);
                    holder.rv_image_or_video.setLayoutManager(manager);
                }
                else{
                    holder.picture_layout.setVisibility(View.GONE);

                }
            }

        }
        // The header toggles the field table and the device info panel together, and swaps the
        // arrow icon to match.
        holder.peitaoshebeicb_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is false when the table or any of its ancestors is hidden. A click on a
                // card that is hidden by a parent therefore expands the table.
                if(holder.mainLinerLayout.isShown()==false){
                    holder.mainLinerLayout.setVisibility(View.VISIBLE);
                    holder.peitaoshebeicb.setBackground(context.getResources().getDrawable(R.drawable.ic_openjt));
                    holder.shebeixinxi.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.mainLinerLayout.setVisibility(View.GONE);
                    holder.peitaoshebeicb.setBackground(context.getResources().getDrawable(R.drawable.ic_closejt));
                    holder.shebeixinxi.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Row count comes only from list. listtype and datalist must cover every id in it.
        return list.length;
    }

    /**
     * RecyclerView.Adapter has no result callback, so this runs only when the host activity
     * forwards its results here. Every branch reads the grid list, row id and "sda" position key
     * from the result Intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MyAdapter", "onActivityResult");
        JSONArray mPhotoList;
        String url;
        // 101 and 102 add one photo from "path", 103 deletes the photo at "path", and 200 adds one
        // or more photos from "photo". Other codes change nothing.
        switch (resultCode) {
            case 101:
            case 102:
                String llist = data.getStringExtra("mPhotoLists");
                mPhotoList = JSONArray.parseArray(llist);
                //修改照片信息
                String viid = data.getStringExtra("id");
                String viposition=data.getStringExtra("sda");
                url = data.getStringExtra("path");
                // Keeps the add tile last and stops it at 8 photos. For example, [a, b, addPic]
                // plus c gives [a, b, c, addPic]. Seven photos plus one gives eight, and then no
                // add tile is shown.
                mPhotoList.remove("addPic");
                mPhotoList.add(url);
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }

                number = number + 1;
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("id", viid);
                object.put("img", url);
                array.add(object);
                SavePhotoList.addAll(array);
                // Looks up the row's adapter by the "sda" String. The value must match the
                // position key written during bind.
                if(map.size()>0){
                    EventAdapter mAdapter=map.get(viposition);
                    mAdapter.setList(mPhotoList);
                    mAdapter.notifyDataSetChanged();

                }
                break;
            //删除照片
            case 103:
                String dellist = data.getStringExtra("mPhotoLists");
                JSONArray delmPhotoList = JSONArray.parseArray(dellist);
                //修改照片信息
                String delid = data.getStringExtra("id");
                String delposition=data.getStringExtra("sda");
                url = data.getStringExtra("path");
                // The url is removed from the row list. Saved entries are then matched by row id
                // and url, and only the first matching SavePhotoList entry is dropped.
                for (int i = 0; i < delmPhotoList.size(); i++) {
                    if (url.equals(delmPhotoList.get(i))) {
                        delmPhotoList.remove(url);
                        for (int h = 0; h < SavePhotoList.size(); h++) {
                            String o = SavePhotoList.getJSONObject(h).getString("id");
                            if (o.equals(delid) && url.equals(SavePhotoList.getJSONObject(h).getString("img"))) {
                                SavePhotoList.remove(h);
                                break;
                            }
                        }
                    }
                }
                number = number - 1;
                // Takes the add tile off and puts it back at the end. This keeps it last after a
                // deletion, and it returns once fewer than 8 photos remain.
                delmPhotoList.remove("addPic");
                if (delmPhotoList.size() < 8) {
                    delmPhotoList.add("addPic");
                }
                if(map.size()>0){
                    EventAdapter mAdapter=map.get(delposition);
                    mAdapter.setList(delmPhotoList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            //添加
            case 200:
                // The "photo" extra may hold several comma-separated paths, possibly wrapped in
                // brackets.
                String list = data.getStringExtra("mPhotoLists");
                mPhotoList = JSONArray.parseArray(list);
                //修改照片信息
                String id = data.getStringExtra("id");
                String position=data.getStringExtra("sda");
                url = data.getStringExtra("photo");
                System.out.println(url);
                // For example, "[p/x.jpg, p/y.jpg]" splits into "[p/x.jpg" and " p/y.jpg]". The
                // spaces and brackets are then stripped, leaving "p/x.jpg" and "p/y.jpg". Each
                // path is appended before the add tile and saved with this row's id.
                if(url!=null&url.contains(",")){
                    String[] ss=url.split(",");
                    number =number+ ss.length;
                    for(int s=0;s<ss.length;s++)
                    {
                        String urls= ss[s];
                        // "/ /" is collapsed to "/" before all spaces are removed. Otherwise,
                        // removing the spaces first would leave "//".
                        if(urls.contains("/ /")){
                           urls= urls.replace("/ /","/");
                        }
                        if(urls.contains(" ")){
                            urls= urls.replace(" ","");
                        }
                        if(urls.contains("/ ")){
                           urls= urls.replace("/ ","");
                        }


                        if(urls.contains("[")){
                           urls= urls.replace("[","");
                        }
                        if(urls.contains("]")){
                            urls= urls.replace("]","");
                        }
                                 mPhotoList.remove("addPic");
                                 mPhotoList.add(urls);
                         if (mPhotoList.size() < 8) {
                                  mPhotoList.add("addPic");
                             }

                        array = new JSONArray();
                        object = new JSONObject();
                        object.put("id", id);
                        object.put("img", urls);
                        array.add(object);
                        SavePhotoList.addAll(array);

                    }
                }
                else{
                    // A value with no comma is one path, and only its brackets are stripped. For
                    // example, "[p/x.jpg]" becomes "p/x.jpg".
                    url = data.getStringExtra("photo");
                    number = number + 1;
                    if(url.contains("[")){
                        url= url.replace("[","");
                    }
                    if(url.contains("]")){
                        url= url.replace("]","");
                    }
                    mPhotoList.remove("addPic");

                    mPhotoList.add(url);
                    if (mPhotoList.size() < 8) {
                        mPhotoList.add("addPic");
                    }

                    array = new JSONArray();
                    object = new JSONObject();
                    object.put("id", id);
                    object.put("img", url);
                    array.add(object);
                    SavePhotoList.addAll(array);

                }

                // Puts the updated list into the row's cached adapter and redraws it, so the new
                // tiles show without a full rebind.
                if(map.size()>0){
                    EventAdapter mAdapter=map.get(position);
                    mAdapter.setList(mPhotoList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
