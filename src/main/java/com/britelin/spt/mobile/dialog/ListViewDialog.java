/*
 * A dialog that shows a fixed list of labels, opens TaskcontentActivity when one is tapped, and
 * closes from its button. The constructor inflates the layout first, then wires the list and
 * button, because the wiring uses the views found during inflation. Each time the window gains
 * focus, its height is capped relative to the screen. A nested RecyclerView adapter binds maps of
 * record fields to item_infrared_history rows, and reports row taps through the
 * OnItemClickListener interface declared at the end.
 */
package com.britelin.spt.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.infraredTask.TaskcontentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListViewDialog extends Dialog {

    private List historyList = new ArrayList();
    private MyAdapter mMyAdapter;
    private final Context mContext;
    private ListView mListView;
    private Button btn;

    /**
     * initView must run before initListView, because initListView calls methods on mListView and
     * btn, which stay null until initView has looked them up.
     */
    public ListViewDialog(Context context, List historyList) {
        super(context);
        mContext = context;
        initView();
        initListView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.content_dialog, null);
        mListView = (ListView) view.findViewById(R.id.lv);
        btn = (Button) view.findViewById(R.id.btn);

        setContentView(view);
    }

    private void initListView() {
        String[] strings = {"三岳顶红外相机安装", "东门顶红外相机安装", "东门顶红外相机回收", "测试", "测试1", "测试2", "测试3"};
        // The array is both the adapter's data and the lookup table in the click handler, so a row
        // position is also an index into strings.
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_expandable_list_item_1, strings);
        mListView.setAdapter(stringArrayAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the same array the adapter shows, so s is the label of the
                // tapped row; here it is only logged.
                String s = strings[position];
                Log.e("ListViewDialog",s);
                // The tapped label is not passed to the activity, so every row opens the same
                // screen; the dialog is dismissed after the activity is started.
                mContext.startActivity(new Intent(mContext, TaskcontentActivity.class));
                dismiss();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The decor view only has a real height after layout, which has happened by the time focus
        // arrives; measuring earlier would give 0 and the cap would not apply.
        if(hasFocus){
            setHeight();
        }
    }

    // Caps the dialog height at 60% of the screen height.
    private void setHeight() {
        Window window = getWindow();
        DisplayMetrics outMetrics = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams attributes = window.getAttributes();

        // With a 2000 px tall screen, the limit is (int)(0.6 * 2000) = 1200, so a 1500 px dialog
        // is cut to 1200. A 900 px dialog keeps its own height. The cast truncates fractional
        // pixels.
        if(window.getDecorView().getHeight() >= (int)(0.6 * outMetrics.heightPixels)){
            attributes.height = (int)(0.6 * outMetrics.heightPixels);
        }

        // The attributes are written back even when unchanged; only the height field may differ.
        window.setAttributes(attributes);
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List mHistoryList;
        private Context mContext;
        private LayoutInflater inflater;
        private OnItemClickListener mOnItemClickListener;
        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_infrared_history, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ViewHolder mHolder = holder;
            // Each list element must be a Map, or the cast throws; keys are looked up by fixed
            // field names.
            Map historyMap = (Map) mHistoryList.get(position);
            // When sendDate is missing the view is not touched, so a recycled row keeps whatever
            // text it showed before.
            if (historyMap.get("sendDate") != null) {
                mHolder.sendDate.setText(historyMap.get("sendDate").toString());
            }
            // operaterUserName and warnType have no null check, so a row without either key throws
            // a NullPointerException here.
            mHolder.operaterUserName.setText(historyMap.get("operaterUserName").toString());
            mHolder.warnType.setText(historyMap.get("warnType").toString());
            if (historyMap.get("sendUserName") != null) {
                Object sendUserPhone = historyMap.get("sendUserPhone");
                String tell = sendUserPhone != null ? sendUserPhone.toString() : null;
                // A phone is appended in parentheses only when present and non-empty, e.g. name
                // "Wang" with phone "123" shows "Wang(123)", and with phone "" shows "Wang".
                if (tell == null || tell.equals("")) {
                    mHolder.sendUserName.setText(historyMap.get("sendUserName").toString());
                } else {
                    mHolder.sendUserName.setText(historyMap.get("sendUserName").toString() + "(" + tell + ")");
                }
            }

            if (historyMap.get("warnStatus") != null) {
                // warnStatus is parsed from its string form, so a non-numeric value throws
                // NumberFormatException. A value of 0 shows the in-progress label in green and
                // hides the reply area; any other number shows the finished label in grey and
                // reveals it.
                int warnStatus = Integer.valueOf(historyMap.get("warnStatus").toString());
                if (warnStatus == 0) {
                    mHolder.tv_type.setText("进行中");
                    mHolder.tv_type.setTextColor(mContext.getResources().getColor(R.color.fresh_green));
                    mHolder.replylayout.setVisibility(View.GONE);
                } else {
                    mHolder.tv_type.setText("完结");
                    mHolder.tv_type.setTextColor(mContext.getResources().getColor(R.color.text_color_grey));
                    mHolder.replylayout.setVisibility(View.VISIBLE);
                }
            }
            if (historyMap.get("warnResult") != null) {
                String reply = historyMap.get("warnResult").toString();
                // An empty reply leaves the earlier text in place, the same as a missing one.
                if (!reply.equals("")) {
                    mHolder.reply.setText(reply);
                }
            }
            // warningDes must be present; an empty string is skipped like an empty reply.
            String warningDes = historyMap.get("warningDes").toString();
            if (!warningDes.equals("")) {
                mHolder.warningDes.setText(warningDes);
            }
        }

        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout ll_type;
            private TextView tv_type;
            private TextView sendDate;
            private TextView operaterUserName;
            private TextView warnType;
            private TextView sendUserName;
            private TextView phone;
            private ImageView iv_new;
            private TextView warningDes;
            private TextView reply;
            private TextView tv_event_img;
            private RecyclerView rv_callning_image;
            private LinearLayout replylayout;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_type = (LinearLayout) itemView.findViewById(R.id.ll_type);
                tv_type = (TextView) itemView.findViewById(R.id.tv_type);
                sendDate = (TextView) itemView.findViewById(R.id.sendDate);
                operaterUserName = (TextView) itemView.findViewById(R.id.operaterUserName);
                warnType = (TextView) itemView.findViewById(R.id.warnType);
                sendUserName = (TextView) itemView.findViewById(R.id.sendUserName);
                phone = (TextView) itemView.findViewById(R.id.phone);
                iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
                warningDes = (TextView) itemView.findViewById(R.id.warningDes);
                reply = (TextView) itemView.findViewById(R.id.reply);
                tv_event_img = (TextView) itemView.findViewById(R.id.tv_event_img);
                rv_callning_image = (RecyclerView) itemView.findViewById(R.id.rv_callning_image);
                replylayout = (LinearLayout) itemView.findViewById(R.id.replylayout);

                // The click listener is set once per holder, and getPosition is read at click
                // time, so the position stays correct after rows are rebound.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setOnItemClickListener must have been called before a row is tapped;
                        // otherwise mOnItemClickListener is null and the tap throws.
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });
            }
        }

        public void setListData(List historyList) {
            // Only the reference is swapped and no change is signalled, so the RecyclerView keeps
            // showing the old rows until the caller notifies the adapter.
            this.mHistoryList = historyList;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }
    }

    interface OnItemClickListener {
        /**
         * Receives the tapped row view and its adapter position.
         */
        void setOnItemClickListener(View v, int position);
    }
}
