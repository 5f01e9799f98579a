/*
 * Shows a search screen with a text field and a list of earlier queries stored as SelectHistory
 * records through LitePal's DataSupport. The history is loaded in onCreate before initView,
 * because initView uses that list to decide whether to hide the history panel and to build the
 * adapter. Pressing Enter with text returns the text to the calling activity through setResult and
 * closes the screen. Tapping a history row copies its name into the field. Long-pressing a row, or
 * tapping the delete icon, opens a confirmation dialog that removes one name or all records, then
 * reloads the adapter from the database.
 */
package com.britelin.spt.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.Fire.util.StatusBarUtil;
import com.britelin.spt.mobile.entity.SelectHistory;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.utils.MyLayoutManager;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

public class SelectActivity extends Activity {
    private TextView wls_cancel;
    private EditText wls_patchname;
    private RecyclerView wls_ry;
    private RelativeLayout wls_historyrl;
    /**
     * selecthistory is the list queried in onCreate and first handed to the adapter; the
     * single-delete path reassigns it after a removal, while the adapter gets its own fresh query
     * results.
     */
    private LinearLayoutManager manager; private MyAdapter mMyAdapter; private ImageView wls_delete; private List<SelectHistory> selecthistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_select);
        StatusBarUtil.setColor(this, ContextCompat.getColor(JusApplication.mContext, R.color.grey),false);
        // Queried before initView, which reads this list both for the empty check and as the
        // adapter's initial data.
        selecthistory = DataSupport.findAll(SelectHistory.class);
        initView();
    }

    /*
    **界面初始化
     */
    private void initView() {
        wls_historyrl = (RelativeLayout) findViewById(R.id.wls_historyrl);
        // With no stored queries, the whole history panel, including the delete icon, is hidden
        // from the start.
        if (selecthistory.size() < 1) {
            wls_historyrl.setVisibility(View.GONE);
        }
        wls_patchname = (EditText) findViewById(R.id.wls_patchname);
        wls_patchname.setInputType(InputType.TYPE_CLASS_TEXT);
        wls_patchname.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The hint comes from the caller's "hinttext" extra; if the extra is absent,
        // getStringExtra yields null and the field shows no hint.
        wls_patchname.setHint(getIntent().getStringExtra("hinttext"));
        wls_patchname.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN half of an Enter press is handled, so one key press submits
                // once rather than also on ACTION_UP.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Appending "" turns the Editable into a String; a non-empty value is returned
                    // under the "name" extra with result code 111, which the caller must match,
                    // while an empty one only shows a toast asking for input.
                    if (!(wls_patchname.getText() + "").isEmpty()) {
                        Intent intent = new Intent();
                        intent.putExtra("name", wls_patchname.getText() + "");
                        setResult(111, intent);
                        finish();
                    }else {
                        Toast.makeText(SelectActivity.this, "请输入值后再搜索", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the key event unconsumed, so the default handling of the
                // key still runs after this listener.
                return false;
            }
        });
        wls_cancel = (TextView) findViewById(R.id.wls_cancel);
        wls_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wls_delete = (ImageView) findViewById(R.id.wls_delete);
        wls_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空所有数据库历史记录
                View logOutView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
                final Dialog logOutWindow = ViewUtils.getDialog(SelectActivity.this, logOutView, false);
                logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
                TextView title = (TextView) logOutView.findViewById(R.id.tv_title);
                title.setText("删除所有记录");
                // bringToFront moves the close view to the top of its parent's drawing order so it
                // is not covered by sibling views.
                deleteCloseTv.bringToFront();
                TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
                warringMessageTV.setText("确定删除所有查询记录吗？");
                deleteCloseTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logOutWindow.dismiss();
                    }
                });
                cancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logOutWindow.dismiss();
                    }
                });
                okTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //从数据库中删除bean
                        List<SelectHistory> selecthistory = DataSupport.findAll(SelectHistory.class);
                        // deleteAll without conditions removes every SelectHistory row; the next
                        // query therefore returns an empty list, which replaces the adapter's
                        // data.
                        DataSupport.deleteAll(SelectHistory.class);
                        mMyAdapter.setListData(DataSupport.findAll(SelectHistory.class));
                        mMyAdapter.notifyDataSetChanged();
                        logOutWindow.dismiss();
                        // After a full clear there is nothing to show, so the panel is hidden
                        // without checking the count.
                        wls_historyrl.setVisibility(View.GONE);
                    }
                });
                logOutWindow.show();
            }
        });
        wls_ry = (RecyclerView) findViewById(R.id.wls_ry);
        mMyAdapter = new MyAdapter(selecthistory,this);
        wls_ry.setAdapter(mMyAdapter);
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View itm, int position) {
                try {
                    // Fills the field with the tapped name and then places the cursor after its
                    // last character, so typing continues at the end; the row is read from the
                    // activity's selecthistory field by adapter position.
                    wls_patchname.setText(selecthistory.get(position).getShname());
                    wls_patchname.setSelection(selecthistory.get(position).getShname().length());
                } catch (Exception e) {
                }
            }
        });
        mMyAdapter.setOnLongItemClickListener(new OnLongItemClickListener() {
            @Override
            public void setOnLongItemClickListener(View itm, final int position) {
                try {
                    View logOutView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
                    final Dialog logOutWindow = ViewUtils.getDialog(SelectActivity.this, logOutView, false);
                    logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                    TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
                    TextView title = (TextView) logOutView.findViewById(R.id.tv_title);
                    title.setText("记录删除");
                    deleteCloseTv.bringToFront();
                    TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                    TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
                    warringMessageTV.setText("确定删除该查询记录吗？");
                    deleteCloseTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logOutWindow.dismiss();
                        }
                    });
                    cancelTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logOutWindow.dismiss();
                        }
                    });
                    okTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //从数据库中删除bean
                            List<SelectHistory> selecthistory = DataSupport.findAll(SelectHistory.class);
                            // Re-queries the table and deletes every row whose shname equals the
                            // name at this position, so duplicate entries with the same text are
                            // all removed together.
                            DataSupport.deleteAll(SelectHistory.class, "shname = ?", selecthistory.get(position).getShname());
                            mMyAdapter.setListData(DataSupport.findAll(SelectHistory.class));
                            mMyAdapter.notifyDataSetChanged();
                            logOutWindow.dismiss();
                            // The field is refreshed from the database so the emptiness check
                            // below reflects the rows left after the delete.
                            SelectActivity.this.selecthistory = DataSupport.findAll(SelectHistory.class);
                            if (SelectActivity.this.selecthistory.size() < 1) {
                                wls_historyrl.setVisibility(View.GONE);
                            }
                        }
                    });
                    logOutWindow.show();

                } catch (Exception e) {
                }
            }
        });
        // Auto-measure lets the layout manager measure its children and size the RecyclerView to
        // fit its content.
        MyLayoutManager layout = new MyLayoutManager();
        layout.setAutoMeasureEnabled(true);
        wls_ry.setLayoutManager(layout);
    }

    /**
     * Holds a raw List and casts each element to SelectHistory when binding, so every element
     * passed in, through the constructor or setListData, must be a SelectHistory.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List mHistoryList;
        private Context mContext;
        private LayoutInflater inflater;
        public MyAdapter(List historyList,Context context) {
            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the layout_ attributes on the item layout's root
            // view are not applied to the row.
            View view1 = inflater.inflate(R.layout.item_selecthistory, null);
            ViewHolder viewHolder = new ViewHolder(view1);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ViewHolder mHolder = holder;
            SelectHistory sh = (SelectHistory) mHistoryList.get(position);
            mHolder.sh_tv.setText(sh.getShname());
        }
        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }
        /**
         * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards, as
         * both delete handlers do.
         */
        public void setListData(List historyList) {
            mHistoryList = historyList;
        }
        class ViewHolder extends RecyclerView.ViewHolder{
            private TextView sh_tv;
            public ViewHolder(final View itemView) {
                super(itemView);
                sh_tv = (TextView) itemView.findViewById(R.id.sh_tv);
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // getPosition gives this holder's position in the adapter, which the
                        // activity uses as an index into its own record lists; both listener
                        // fields are set in initView before any row can be pressed.
                        mLongItemClickListener.setOnLongItemClickListener(view, getPosition());
                        // Returning true consumes the long press, so the click listener below
                        // does not run on release.
                        return true;
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Delegates to the listener registered by the activity, passing the tapped
                        // row view and its adapter position.
                        mOnItemClickListener.setOnItemClickListener(view, getPosition());
                    }
                });
            }
        }
        /**
         * Both listener fields start null and are filled only by the two setters below.
         */
        private OnItemClickListener mOnItemClickListener;
        private OnLongItemClickListener mLongItemClickListener;
        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }
        public void setOnLongItemClickListener(OnLongItemClickListener mLongItemClickListener) {
            this.mLongItemClickListener = mLongItemClickListener;
        }
    }
    /**
     * Callback for a short tap on a history row, receiving the row view and its adapter position.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View itm, int position);
    }
    /**
     * Callback for a long press on a history row; the activity's implementation opens the
     * single-record delete dialog.
     */
    public interface OnLongItemClickListener {
        void setOnLongItemClickListener(View itm, int position);
    }
}
