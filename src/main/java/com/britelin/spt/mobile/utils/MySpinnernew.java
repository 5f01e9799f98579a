/*
 * A custom drop-down control built from an inflated layout with a text field and an arrow icon.
 * Tapping either one builds a SpinnerPopWindow over mItems, shown under the control at its width.
 * Picking an entry writes it into the text field and passes its index to the registered listener.
 * The arrow shows a down icon while the window is open and goes back to a right icon on pick or
 * dismiss. setData must be called before the first tap or any setSelection, because both read
 * mItems.
 */
package com.britelin.spt.mobile.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britelin.spt.mobile.R;

import java.util.List;

public class MySpinnernew extends LinearLayout {
	private TextView tv_value;
	private ImageView bt_dropdown;
	private List<String> mItems;
	private int mNormalColor; //控件正常状态
	private int mSelectedColor; //控件被点击后的颜色
	private SpinnerPopWindow mSpinerPopWindow; // 选择框窗口
	private SpinnerAdapter mAdapter; //适配器
	/**
	 * The inflated root; it anchors the pop-up window and sets its width.
	 */
	View myView; 
	OnItemSelectedListener listener; 

	private Context mcontext;
	
	public MySpinnernew(Context context) {
		super(context);
		mcontext = context;
		init();
	}
	
	public MySpinnernew(Context context,AttributeSet atts) {
		super(context,atts);
		mcontext = context;
		init();
	}
	
	private void init() {
		// Inflated without a parent and then added to this layout, so it becomes this control's
		// only child.
		myView = LayoutInflater.from(mcontext).inflate(R.layout.myspinner_layoutnew, null);
		addView(myView);
		tv_value = (TextView) myView.findViewById(R.id.tv_value);
		bt_dropdown = (ImageView) myView.findViewById(R.id.bt_dropdown);
	    
		tv_value.setOnClickListener(onClickListener);
	    bt_dropdown.setOnClickListener(onClickListener);
	}
	
	public void setData(List<String> datas){
		mItems = datas;
		// Shows the first item at once; an empty list throws IndexOutOfBoundsException.
		tv_value.setText(mItems.get(0));
	}
	
	public void setSelection(int position){
		// position must be a valid index into the list given to setData.
		tv_value.setText(mItems.get(position));
	}
	public void settextcolor(String color){
		tv_value.setTextColor(Color.parseColor(color));
	}
	
	public void setSelectionbyString(String name){
		tv_value.setText(name);
	}
	public String getvalue()
	{
		return (String)tv_value.getText();
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListener listener){this.listener = listener;}
	
	View.OnClickListener onClickListener = new OnClickListener() {  
        @Override  
        public void onClick(View v) {  
        	// The down arrow marks the open state; both the item callback and the dismiss listener
        	// switch it back.
        	bt_dropdown.setBackgroundResource(R.drawable.ic_downarrow);
            startPopWindow();
        }  
    };  
    /** 
     * 开始弹出popwindow  
     */  
    public void startPopWindow() {  

        // A new adapter and window are built on every tap, so a list changed through setData shows
        // at the next opening.
        mAdapter = new SpinnerAdapter<String>(mcontext);  
        mAdapter.refreshData(mItems, 0);  
  
        mSpinerPopWindow = new SpinnerPopWindow(mcontext);  
        mSpinerPopWindow.setAdatper(mAdapter); 
        
        // The window takes MySpinner's listener type, so this callback passes the index on to this
        // class's own listener.
        mSpinerPopWindow.setItemListener(new com.britelin.spt.mobile.utils.MySpinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int pos) {
				bt_dropdown.setBackgroundResource(R.drawable.ic_rightarrow);
		    	tv_value.setText(mItems.get(pos));
		    	// A listener is optional; the text still updates without one.
		    	if(listener != null) listener.onItemSelected(pos);
			}
		});
        
        showSpinWindow();  
        
        // Attached after showing; it still runs when this window closes.
        mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
		    	bt_dropdown.setBackgroundResource(R.drawable.ic_rightarrow);
			}
		});
    }  
  
    /** 
     * 显示popupWindow 
     */  
    private void showSpinWindow() {  
        mSpinerPopWindow.setWidth(myView.getWidth());  
        mSpinerPopWindow.showAsDropDown(myView);  
    }  
  
    public interface OnItemSelectedListener{
	   void onItemSelected(int pos);
    }
  
}
