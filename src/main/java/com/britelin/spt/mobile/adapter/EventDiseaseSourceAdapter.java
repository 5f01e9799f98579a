/*
 * Lists recorded field entries held as maps, laid out by EventType. Type "1" shows the
 * species-count block, and any other value, including a missing key, shows the exception block.
 * The delete icon removes the entry from NewEventActivity's static mHistoryList, decrements that
 * activity's static counter for the entry's type, and passes both counters to
 * NewEventActivity.setnum. The rows shown here only shrink when the adapter's own list is that
 * same list object. Row clicks go to the listener from setOnItemClickListener, which must be set
 * first.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.NewEventActivity;

import java.util.List;
import java.util.Map;

public class EventDiseaseSourceAdapter extends RecyclerView.Adapter<EventDiseaseSourceAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List mHistoryList;
    private int isWrite, isRefresh = 0;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public EventDiseaseSourceAdapter(List historyList, Context context) {
        mHistoryList = historyList;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        View view = inflater.inflate(R.layout.event_diseasesource_adapter, parent, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        int index = 0;
        final ViewHolder mHolder = holder;
        index = position;
        Map historyMap = (Map) mHistoryList.get(index);
        // The type is read by joining with "", so a missing key yields "null" and falls into the
        // exception branch.
        final String eventType = historyMap.get("EventType") + "";
        if (eventType.equals("1")) {
            mHolder.rxceptionreporting.setVisibility(View.GONE);
            mHolder.addcounting.setVisibility(View.VISIBLE);
            mHolder.ti.setText("物种名称:");
            mHolder.title.setText(historyMap.get("name") + "");
            mHolder.livingnum.setText("活体数量:" + historyMap.get("livingNum") + "只");
            String photos = historyMap.get("pic") + "";
            // Media counts as absent only for "" or "[]". A missing pic key gives "null" and shows
            // as present.
            if (photos.equals("") || photos.equals("[]")) {
                mHolder.photo.setText("照片视频:无");
            } else {
                mHolder.photo.setText("照片视频:有");
            }
            mHolder.address.setText("经纬度:" + historyMap.get("lonlat"));
            mHolder.time.setText("时间:" + historyMap.get("time"));
        } else {
            mHolder.rxceptionreporting.setVisibility(View.VISIBLE);
            mHolder.addcounting.setVisibility(View.GONE);
            mHolder.ti.setText("异常名称:");
            mHolder.title.setText(historyMap.get("animal") + "");
            mHolder.livingnum.setText("异常信息:" + historyMap.get("exception"));
            mHolder.photo.setText("操作处理:" + historyMap.get("dealType"));
            mHolder.address.setText("经纬度:" + historyMap.get("lonlat"));
            mHolder.time.setText("时间:" + historyMap.get("time"));
        }

        // The listener is replaced on every bind and captures this bind's position and type.
        // notifyDataSetChanged then rebinds every row, so the positions captured match the list
        // after a removal.
        holder.iv_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remove(int) removes by index, so the row at this position is deleted.
                NewEventActivity.mHistoryList.remove(position);
                // A full refresh is needed because every later row shifts up by one.
                notifyDataSetChanged();
                if (eventType.equals("1")) {
                    // Only the counter for the removed entry's type is changed. Removing a type
                    // "1" entry lowers addcount_num by one and leaves exception_num alone.
                    --NewEventActivity.addcount_num;
                } else {
                    --NewEventActivity.exception_num;
                }
                // Both counters are passed each time so the activity updates its two totals
                // together.
                NewEventActivity.setnum(NewEventActivity.addcount_num, NewEventActivity.exception_num);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mHistoryList.size();
    }

    public void setListData(List historyList) {
        this.mHistoryList = historyList;
    }

    public void setIsWrite(int isWrite) {
        this.isWrite = isWrite;
    }

    public void setIsRefresh(int isRefresh) {
        this.isRefresh = isRefresh;
    }

    private void setAdapterClick(final ShowHistoryImageAdapter adapter, final int positi, int isWrite) {

        adapter.setOnItemClickListener(new ShowHistoryImageAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, final int position) {
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView ti, title, livingnum, photo, address, time;
        private LinearLayout rxceptionreporting, addcounting;
        private ImageView iv_new;

        public ViewHolder(final View itemView) {
            super(itemView);
            ti = (TextView) itemView.findViewById(R.id.ti);
            title = (TextView) itemView.findViewById(R.id.title);
            livingnum = (TextView) itemView.findViewById(R.id.livingnum);
            photo = (TextView) itemView.findViewById(R.id.photo);
            time = (TextView) itemView.findViewById(R.id.time);
            address = (TextView) itemView.findViewById(R.id.address);
            rxceptionreporting = (LinearLayout) itemView.findViewById(R.id.rxceptionreporting);
            addcounting = (LinearLayout) itemView.findViewById(R.id.addcounting);
            iv_new = (ImageView) itemView.findViewById(R.id.iv_new);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No null check here, so a row tap before setOnItemClickListener is called
                    // throws NullPointerException.
                    mOnItemClickListener.setOnItemClickListener(v, getPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
