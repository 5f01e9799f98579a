/*
 * Binds a list of submitted survey records, each a raw Map, to RecyclerView rows of one shared
 * layout. The adapter is built with a taskType string, and onBindViewHolder uses it to pick one
 * per-category filler method. Most fillers then branch on the record's "investigationType" value
 * to choose labels, map keys and an icon from the mData list by fixed index. Each filler writes
 * the same ViewHolder fields: text, the icon, and visibility of the optional rows. Row taps and
 * delete-icon taps go back to the caller through two listener interfaces, one carrying the
 * position and one carrying the record's "id".
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.Icon;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The adapter holds no per-row state of its own; everything shown is read from mHistoryList at
 * bind time. Icons are looked up by position in mData, so the caller must supply the icon list in
 * the order each category expects.
 */
public class InvestigationMonitorSubmitListAdapter extends RecyclerView.Adapter<InvestigationMonitorSubmitListAdapter.ViewHolder> {
    /**
     * Raw list whose elements are cast to Map in onBindViewHolder and in the delete handler, so
     * every element must be a Map or binding throws ClassCastException.
     */
    private List mHistoryList;
    private Context mContext;
    private LayoutInflater inflater;
    private OnClickListener mOnClickListener;

    private int isWrite;
    private int isRefresh = 0;

    private OnItemClickListener mOnItemClickListener;
    private String taskType;
    /**
     * Icon list indexed by fixed positions 0 to 3 in the fillers. Hydrology "landforms" records
     * read index 3, so that category needs at least four entries or binding throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<Icon> mData;
    /**
     * The pattern always gives six fraction digits and rounds half-even. Because "#" allows no
     * integer digit, 116.4 formats as "116.400000" and 0 formats as ".000000".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");

    /**
     * Stores the listeners and taskType as given. The item-click listener is called without a null
     * check, so it must be set here or through setOnItemClickListener before a row is tapped.
     */
    public InvestigationMonitorSubmitListAdapter(List list, Context context,
                                                 OnClickListener mOnClickListener,
                                                 OnItemClickListener mOnItemClickListener,
                                                 String taskType,ArrayList<Icon> data){
        mHistoryList = list;
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.mOnClickListener = mOnClickListener;
        this.taskType = taskType;
        this.mData = data;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * holder for the same position. Visibility changes made while binding one record therefore
     * never carry over to a different record.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's params be resolved against it.
        View view = inflater.inflate(R.layout.investigationmonitorsubmitlist_adapter, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ViewHolder mHolder = holder;

        // Keys are read with get(key) + "", so a missing key becomes the text "null" rather than
        // throwing.
        Map historyMap = (Map) mHistoryList.get(position);

        // Sub-type of the record. The fillers compare it to strings such as "species", "sample",
        // "plant", "water" or "landforms". A missing value becomes "null" and matches none of
        // them, except in the animal filler, which sends every non-"species" value to its sample
        // branch.
        final String eventType = historyMap.get("investigationType") + "";

        //根据任务类型进行分别填充值
        if(taskType.equals("animal")){
            // taskType is compared with equals on itself, so it must be non-null. A value not
            // listed here runs no filler, and the row keeps the layout's default text while only
            // the status icon below is set.
            animal_Assignmentcontrol(eventType,historyMap,mHolder);
        }else if(taskType.equals("botany")){
            botany_Assignmentcontrol(eventType,historyMap,mHolder);
        }else if(taskType.equals("soil")){
            soil_Assignmentcontrol(eventType,historyMap,mHolder);
        }else if(taskType.equals("wetland")){
            wetland_Assignmentcontrol(eventType,historyMap,mHolder);
        }else if(taskType.equals("hydrology")){
            hydrology_Assignmentcontrol(eventType,historyMap,mHolder);
        }else if(taskType.equals("desert")){
            desert_Assignmentcontrol(eventType,historyMap,mHolder);
        }else if(taskType.equals("fungus")){
            fungus_Assignmentcontrol(eventType,historyMap,mHolder);
        }else if(taskType.equals("insect")){
            insect_Assignmentcontrol(eventType,historyMap,mHolder);
        }else if(taskType.equals("land")){
            land_Assignmentcontrol(eventType,historyMap,mHolder);
        }else if(taskType.equals("landforms")){
            landforms_Assignmentcontrol(eventType,historyMap,mHolder);
        }else if(taskType.equals("humanity")){
            humanity_Assignmentcontrol(eventType,historyMap,mHolder);
        }

        // The status icon is set after the filler for every category. Only the exact text "0"
        // picks the complete drawable; any other value, including a missing key ("null"), picks
        // the tuihui drawable.
        if((historyMap.get("status") + "").equals("0")){
            mHolder.iv_img.setBackground(mContext.getResources().getDrawable(R.drawable.harmfulorganisms_complete));
        }else{
            mHolder.iv_img.setBackground(mContext.getResources().getDrawable(R.drawable.harmfulorganisms_tuihui));
        }
    }



    @Override
    public int getItemCount() {
        // The count comes straight from the current list, so it changes as soon as setListData
        // swaps the list.
        return mHistoryList.size();
    }

    /**
     * Replaces the backing list without notifying RecyclerView. The caller must call a notify
     * method afterwards, or the item count and the bound rows will not match.
     */
    public void setListData(List list){
        this.mHistoryList = list;
    }

    public void setIsWrite(int isWrite){
        this.isWrite = isWrite;
    }

    public void setIsRefresh(int isRefresh){
        this.isRefresh = isRefresh;
    }

    /**
     * Looks up every view once per holder and registers both click handlers here. The handlers
     * resolve the position again at click time rather than capturing the bind-time position.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img,iv_del,iv_img;
        private TextView titletype,ti,title,livingnum,photo,address,time;
        private LinearLayout rxceptionreporting;//样本部分
        private LinearLayout addcounting;//物种部分

        public ViewHolder(View itemView) {
            super(itemView);

            ti = (TextView)itemView.findViewById( R.id.ti );
            title = (TextView)itemView.findViewById( R.id.title );
            livingnum = (TextView)itemView.findViewById( R.id.livingnum );
            photo = (TextView)itemView.findViewById( R.id.photo );
            time = (TextView)itemView.findViewById( R.id.time );
            address = (TextView)itemView.findViewById( R.id.address );
            rxceptionreporting = (LinearLayout)itemView.findViewById( R.id.rxceptionreporting );
            addcounting = (LinearLayout)itemView.findViewById( R.id.addcounting );
            iv_del = (ImageView) itemView.findViewById( R.id.iv_del );
            img = (ImageView) itemView.findViewById( R.id.img );
            iv_img = (ImageView) itemView.findViewById( R.id.iv_img );
            titletype = (TextView)itemView.findViewById( R.id.titletype );
            // The whole row reports its position to the item-click listener; the caller looks up
            // the record itself.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getPosition();
                    // NO_POSITION means the holder is not currently tied to an adapter position,
                    // for example while it is being removed. Returning here keeps the listener
                    // from getting -1.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mOnItemClickListener.setOnItemClickListener(view, position);
                }
            });

            iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Reads the record again from the live list at the click position and passes
                    // its "id" as text; a record without "id" sends "null".
                    mOnClickListener.setOnClickListener(view, ((Map) mHistoryList.get(position)).get("id") + "");
                }
            });
        }
    }

    /**
     * 人文遗址
     * **/
    private void humanity_Assignmentcontrol(String eventType, Map historyMap, ViewHolder mHolder){
        //图标转换
        mHolder.img.setImageResource(mData.get(0).getiId());

        // Shows the relic name and altitude. The row with index livingnum is hidden because this
        // category has no count field.
        mHolder.titletype.setText("人文遗址");
        mHolder.ti.setText("遗址名称:" );
        mHolder.title.setText(historyMap.get("relicName") + "");
        mHolder.livingnum.setVisibility(View.GONE);
        mHolder.photo.setText("海拔:" + historyMap.get("altitude"));
        // lat and lon go through convertToDouble with default 0, so text that won't parse still
        // shows as ".000000". For example, lat "39.9" and lon "116.4" give "39.900000/116.400000".
        mHolder.address.setText("经纬度:" + df.format(convertToDouble(historyMap.get("lat") + "", 0))
                + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
        mHolder.time.setText("时    间:" + historyMap.get("createDate"));
    }

    /**
     * 地质地貌
     * **/
    private void landforms_Assignmentcontrol(String eventType, Map historyMap, ViewHolder mHolder){

        // Same layout as the hydrology "landforms" branch, but it always uses icon 0 and ignores
        // eventType.
        mHolder.img.setImageResource(mData.get(0).getiId());

        mHolder.titletype.setText("地质地貌");
        mHolder.ti.setText("水    域:" );
        mHolder.title.setText(historyMap.get("waters") + "");
        mHolder.livingnum.setText("河流:"+historyMap.get("rivers"));
        // Media presence is judged from the imgPath text alone: an empty string or the empty-list
        // text "[]" shows "none", and anything else shows "present".
        String pic = historyMap.get("imgPath") + "";
        if(pic.equals("") || pic.equals("[]")){
            mHolder.photo.setText("照片视频:无");
        }else{
            mHolder.photo.setText("照片视频:有");
        }
        // The coordinate row is hidden for this category, so no lat/lon parsing happens here.
        mHolder.address.setVisibility(View.GONE);

        mHolder.time.setText("时    间:" + historyMap.get("createDate"));
    }

    /**
     * 土地调查
     * **/
    private void land_Assignmentcontrol(String eventType, Map historyMap, ViewHolder mHolder){
        // Fills the row from landType and powerLevel and ignores eventType. Media presence uses
        // the same imgPath rule as the other fillers, and the coordinate row is hidden.
        mHolder.img.setImageResource(mData.get(0).getiId());

        mHolder.titletype.setText("土地调查");
        mHolder.ti.setText("是否农田:" );
        mHolder.title.setText(historyMap.get("landType") + "");
        mHolder.livingnum.setText("一级分类:"+historyMap.get("powerLevel"));
        String pic = historyMap.get("imgPath") + "";
        if(pic.equals("") || pic.equals("[]")){
            mHolder.photo.setText("照片视频:无");
        }else{
            mHolder.photo.setText("照片视频:有");
        }
        mHolder.address.setVisibility(View.GONE);
        mHolder.time.setText("时    间:" + historyMap.get("createDate"));
    }


    /**
     * 风沙
     * **/
    private void desert_Assignmentcontrol(String eventType, Map historyMap, ViewHolder mHolder){
        // Only "species" and "sample" are handled. Any other eventType leaves the text views as
        // they were inflated, with only the status icon set afterwards.
        if(eventType.equals("species")){
            mHolder.img.setImageResource(mData.get(0).getiId());
            mHolder.titletype.setText("风沙运动记录");
            mHolder.ti.setText("采样样地:" );
            mHolder.title.setText(historyMap.get("sampleName") + "");
            mHolder.livingnum.setText("吹蚀时长:" + historyMap.get("visibilitySa"));
            mHolder.photo.setText("风蚀重量:"+historyMap.get("speedP"));
            mHolder.address.setText("经纬度:" + df.format(convertToDouble(historyMap.get("lat") + "", 0))
                    + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
            mHolder.time.setText("时    间:"+ historyMap.get("createDate"));
        }else if(eventType.equals("sample")){
            // Icon index 1 marks the second record kind. The labels are filled from the weather,
            // botanyType and netFlow keys as read here.
            mHolder.img.setImageResource(mData.get(1).getiId());
            mHolder.titletype.setText("沙丘移动记录");
            mHolder.ti.setText("沙丘部分:" );
            mHolder.title.setText(historyMap.get("weather") + "");
            mHolder.livingnum.setText("沙丘类别:" + historyMap.get("botanyType"));
            mHolder.photo.setText("观察日期:"+historyMap.get("netFlow"));
            mHolder.address.setText("经纬度:" + df.format(convertToDouble(historyMap.get("lat") + "", 0))
                    + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
            mHolder.time.setText("时    间:"+ historyMap.get("createDate"));
        }
    }

    /**
     * 虫害
     * **/
    private void insect_Assignmentcontrol(String eventType, Map historyMap, ViewHolder mHolder){
        // Sample records use icon 1 and hide coordinates. Species records use icon 0, append a
        // count unit to speciesNumber and show coordinates.
        if(eventType.equals("sample")){
            mHolder.img.setImageResource(mData.get(1).getiId());
            mHolder.titletype.setText("样本记录");
            mHolder.ti.setText("样本编号:" );
            mHolder.title.setText(historyMap.get("sampleCode") + "");
            mHolder.livingnum.setText("样本名称:"+historyMap.get("name"));
            String pic = historyMap.get("imgPath") + "";
            if(pic.equals("") || pic.equals("[]")){
                mHolder.photo.setText("照片视频:无");
            }else{
                mHolder.photo.setText("照片视频:有");
            }
            mHolder.address.setVisibility(View.GONE);
            mHolder.time.setText("时    间:" + historyMap.get("createDate"));
        }else if(eventType.equals("species")){
            mHolder.img.setImageResource(mData.get(0).getiId());
            mHolder.titletype.setText("调查记录");
            mHolder.ti.setText("物种名称:" );
            mHolder.title.setText(historyMap.get("botanyName") + "");
            mHolder.livingnum.setText("活体数量:"+historyMap.get("speciesNumber")+"只");
            String pic = historyMap.get("imgPath") + "";
            if(pic.equals("") || pic.equals("[]")){
                mHolder.photo.setText("照片视频:无");
            }else{
                mHolder.photo.setText("照片视频:有");
            }
            mHolder.address.setText("经纬度:" + df.format(convertToDouble(historyMap.get("lat") + "", 0))
                    + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
            mHolder.time.setText("时    间:" + historyMap.get("createDate"));
        }
    }

    /**
     * 真菌
     * **/
    private void fungus_Assignmentcontrol(String eventType, Map historyMap, ViewHolder mHolder){
        // Same branch layout as the insect filler. The species branch reads the number and
        // fungusName keys instead of botanyName and speciesNumber.
        if(eventType.equals("sample")){
            mHolder.img.setImageResource(mData.get(1).getiId());
            mHolder.titletype.setText("样本记录");
            mHolder.ti.setText("样本编号:" );
            mHolder.title.setText(historyMap.get("sampleCode") + "");
            mHolder.livingnum.setText("样本名称:"+historyMap.get("name"));
            String pic = historyMap.get("imgPath") + "";
            if(pic.equals("") || pic.equals("[]")){
                mHolder.photo.setText("照片视频:无");
            }else{
                mHolder.photo.setText("照片视频:有");
            }
            mHolder.address.setVisibility(View.GONE);
            mHolder.time.setText("时    间:" + historyMap.get("createDate"));
        }else if(eventType.equals("species")){
            mHolder.img.setImageResource(mData.get(0).getiId());
            mHolder.titletype.setText("调查记录");
            mHolder.ti.setText("编    号:" );
            mHolder.title.setText(historyMap.get("number") + "");
            mHolder.livingnum.setText("植被类型:"+historyMap.get("fungusName"));
            String pic = historyMap.get("imgPath") + "";
            if(pic.equals("") || pic.equals("[]")){
                mHolder.photo.setText("照片视频:无");
            }else{
                mHolder.photo.setText("照片视频:有");
            }
            mHolder.address.setText("经纬度:" + df.format(convertToDouble(historyMap.get("lat") + "", 0))
                    + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
            mHolder.time.setText("时    间:" + historyMap.get("createDate"));
        }
    }


    /**
     * 湿地
     * **/
    private void wetland_Assignmentcontrol(String eventType, Map historyMap, ViewHolder mHolder){
        // Both branches hide the photo row and differ only in the icon (0 for "species", 1 for
        // "plant") and the title label. The coordinate label in the "plant" branch is spaced
        // differently.
        if(eventType.equals("species")){
            mHolder.img.setImageResource(mData.get(0).getiId());
            mHolder.titletype.setText("物种调查");
            mHolder.ti.setText("物种名称:" );
            mHolder.title.setText(historyMap.get("botanyName") + "");
            mHolder.livingnum.setText("湿地地点:"+historyMap.get("surveyLocation"));
            // GONE rather than INVISIBLE, so the row takes no space and the rows below move up.
            mHolder.photo.setVisibility(View.GONE);
            mHolder.address.setText("经纬度:" + df.format(convertToDouble(historyMap.get("lat") + "", 0))
                    + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
            mHolder.time.setText("时    间:" + historyMap.get("createDate"));
        }else if(eventType.equals("plant")){
            mHolder.img.setImageResource(mData.get(1).getiId());
            mHolder.titletype.setText("植株记录");
            mHolder.ti.setText("物种名称:" );
            mHolder.title.setText(historyMap.get("botanyName") + "");
            mHolder.livingnum.setText("湿地地点:"+historyMap.get("surveyLocation"));
            mHolder.photo.setVisibility(View.GONE);
            mHolder.address.setText("经 纬 度:" + df.format(convertToDouble(historyMap.get("lat") + "", 0))
                    + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
            mHolder.time.setText("时    间:" + historyMap.get("createDate"));
        }
    }

    /**
     * 土壤
     * **/
    private void soil_Assignmentcontrol(String eventType, Map historyMap, ViewHolder mHolder){
        // A single record kind: icon 0 is always used and eventType is not read. The photo row is
        // reused to show the soilTexture value under an organic-matter label.
        mHolder.img.setImageResource(mData.get(0).getiId());
        mHolder.titletype.setText("调查记录");
        mHolder.ti.setText("样地编号:" );
        mHolder.title.setText(historyMap.get("sampleCode") + "");
        mHolder.livingnum.setText("采集深度:"+historyMap.get("samplingDepth"));
        mHolder.photo.setText("有机质(g/kg)%:" + historyMap.get("soilTexture"));
        mHolder.address.setText("经纬度:" + df.format(convertToDouble(historyMap.get("lat") + "", 0))
                + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
        mHolder.time.setText("时    间:" + historyMap.get("createDate"));
    }

    /**
     * 水文
     * **/
    private void hydrology_Assignmentcontrol(String eventType, Map historyMap, ViewHolder mHolder){
        // Handles four sub-types, each with its own icon index 0 to 3, so mData must hold at least
        // four icons for this category. Unlisted sub-types leave the row unfilled apart from the
        // status icon.
        if(eventType.equals("sample")){
            mHolder.img.setImageResource(mData.get(0).getiId());
            mHolder.titletype.setText("水文记录");
            mHolder.ti.setText("水流量:" );
            mHolder.title.setText(historyMap.get("netFlow") + "");
            mHolder.livingnum.setText("下渗量:"+historyMap.get("currentSpeed"));
            mHolder.photo.setText("水  位:" + historyMap.get("waterLevel"));
            mHolder.address.setText("经纬度:"+df.format(convertToDouble(historyMap.get("lat") + "", 0))
                    + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
            mHolder.time.setText("时    间:"+ historyMap.get("createDate"));
        }else if(eventType.equals("species")){
            mHolder.img.setImageResource(mData.get(1).getiId());
            mHolder.titletype.setText("气候记录");
            mHolder.ti.setText("天气现象:" );
            mHolder.title.setText(historyMap.get("weather") + "");
            mHolder.livingnum.setText("风  速:"+historyMap.get("windSpeed"));
            mHolder.photo.setText("温    度:"+historyMap.get("temperature"));
            mHolder.address.setText("经纬度:"+df.format(convertToDouble(historyMap.get("lat") + "", 0))
                    + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
            mHolder.time.setText("时    间:"+ historyMap.get("createDate"));
        }else if(eventType.equals("water")){
            // Water-quality rows have one field fewer, so the livingnum row is hidden and the
            // sample name moves into the photo row.
            mHolder.livingnum.setVisibility(View.GONE);
            mHolder.img.setImageResource(mData.get(2).getiId());
            mHolder.titletype.setText("水质记录");
            mHolder.ti.setText("样本编号:" );
            mHolder.title.setText(historyMap.get("sampleCode") + "");
            mHolder.photo.setText("样本名称:"+historyMap.get("name"));
            mHolder.address.setText("经纬度:" + df.format(convertToDouble(historyMap.get("lat") + "", 0))
                    + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
            mHolder.time.setText("时    间:" + historyMap.get("createDate"));
        }else if(eventType.equals("landforms")){
            // Mirrors landforms_Assignmentcontrol but uses icon 3, so both categories render these
            // records the same way.
            mHolder.img.setImageResource(mData.get(3).getiId());
            mHolder.titletype.setText("地质地貌");
            mHolder.ti.setText("水    域:" );
            mHolder.title.setText(historyMap.get("waters") + "");
            mHolder.livingnum.setText("河流:"+historyMap.get("rivers"));
            String pic = historyMap.get("imgPath") + "";
            if(pic.equals("") || pic.equals("[]")){
                mHolder.photo.setText("照片视频:无");
            }else{
                mHolder.photo.setText("照片视频:有");
            }
            mHolder.address.setVisibility(View.GONE);

            mHolder.time.setText("时    间:" + historyMap.get("createDate"));
        }
    }


    /**
     * 植物学
     * **/
    private void botany_Assignmentcontrol(String eventType, Map historyMap, ViewHolder mHolder){
        // Ignores eventType. It hides livingnum and shows the plot name from sampleName1 and the
        // survey type from typeY.
        mHolder.livingnum.setVisibility(View.GONE);
        mHolder.titletype.setText("样地记录");
        mHolder.img.setImageResource(mData.get(0).getiId());
        mHolder.ti.setText("样地:");
        mHolder.title.setText(historyMap.get("sampleName1") + "");
        mHolder.photo.setText("调查类型:"+historyMap.get("typeY"));
        mHolder.address.setText("经纬度:"+ df.format(convertToDouble(historyMap.get("lat") + "", 0))
                + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
        mHolder.time.setText("时间:" + historyMap.get("createDate"));
    }

    /**
     * 动物
     * **/
    private void animal_Assignmentcontrol(String eventType, Map historyMap, ViewHolder mHolder){
        // The only filler that switches between the two layout sections: "species" shows
        // addcounting and hides rxceptionreporting. It also sets address to VISIBLE explicitly,
        // while the other fillers only hide rows.
        if(eventType.equals("species")){
            mHolder.rxceptionreporting.setVisibility(View.GONE);
            mHolder.addcounting.setVisibility(View.VISIBLE);
            mHolder.ti.setText("物种名称:" );
            mHolder.title.setText(historyMap.get("animalName") + "");
            mHolder.livingnum.setText("数量:"+historyMap.get("speciesNumber"));
            String pic = historyMap.get("imgPath") + "";
            if(pic.equals("") || pic.equals("[]")){
                mHolder.photo.setText("照片视频:无");
            }else{
                mHolder.photo.setText("照片视频:有");
            }
            mHolder.address.setText("经纬度:" + df.format(convertToDouble(historyMap.get("lat") + "", 0))
                    + "/" + df.format(convertToDouble(historyMap.get("lon") + "", 0)));
            mHolder.address.setVisibility(View.VISIBLE);
            mHolder.time.setText("时间:" + historyMap.get("createDate"));
        }else{
            // Every eventType other than "species", including a missing one, lands here and shows
            // the sample section. Coordinates are not parsed; the label is set and the row hidden.
            mHolder.rxceptionreporting.setVisibility(View.VISIBLE);
            mHolder.addcounting.setVisibility(View.GONE);
            mHolder.ti.setText("样本编号:" );
            mHolder.title.setText(historyMap.get("sampleCode") + "");
            mHolder.livingnum.setText("样本名称:"+historyMap.get("name"));
            String pic = historyMap.get("imgPath") + "";
            if(pic.equals("") || pic.equals("[]")){
                mHolder.photo.setText("照片视频:无");
            }else{
                mHolder.photo.setText("照片视频:有");
            }
            mHolder.address.setText("经纬度:");
            mHolder.address.setVisibility(View.GONE);
            mHolder.time.setText("时间:" + historyMap.get("createDate"));
        }
    }

    /**
     * 点击回调
     * **/
    public interface OnClickListener {
        /**
         * Called from the delete icon with the record's "id" as text.
         */
        void setOnClickListener(View view, String id);
    }

    public interface OnItemClickListener {
        /**
         * Called from a row tap with the adapter position at the time of the click.
         */
        void setOnItemClickListener(View view, int position);
    }

    /**
     * Replaces the listener passed to the constructor. The row handlers read the field on each
     * click, so a new listener takes effect without rebinding.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    //string转double
    public static double convertToDouble(String number, double defaultValue) {
        // Returns defaultValue unless the text parses. For example, "39.9" gives 39.9, while "",
        // null and "null" (from a missing map key) all give defaultValue.
        double result = defaultValue;
        // TextUtils.isEmpty is true for both null and "", so neither reaches parseDouble.
        if (!TextUtils.isEmpty(number)) {
            // A NumberFormatException from text such as "null" or "abc" is caught and ignored, so
            // the default is kept instead of the bind failing.
            try {
                result = Double.parseDouble(number);
            } catch (Exception e) {
            }
        }
        return result;
    }
}
