/*
 * Creates title-less dialogs for a given content view, stretched to the full display width while
 * keeping the window's default height. The two versions differ only in whether the dialog can be
 * cancelled.
 */
package com.britelin.spt.mobile.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ViewUtils {
	/**以View创建Dialog，并限制Dialog显示布局大小(当前仅宽度有效,以后待优化)
	 * @param mContext Content
	 * @param view contentView
	 * @return Dialog
	 * */
	public static Dialog getDialog(Activity mContext, View view) {
		WindowManager m = mContext.getWindowManager();
		Dialog mDialog = new Dialog(mContext);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		Display d = m.getDefaultDisplay();

		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Tapping outside the dialog or pressing back dismisses it.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.setContentView(view);
		p.width = (d.getWidth() * 1);
		dialogWindow.setAttributes(p);
		return mDialog;
	}
	/**以View创建Dialog，并限制Dialog显示布局大小(当前仅宽度有效,以后待优化)
	 * @param mContext Content
	 * @param view contentView
	 * @param isClose 是否点击Dialog之外的位置关闭Dialog
	 * @return Dialog
	 * */
	public static Dialog getDialog(Activity mContext, View view,boolean isClose) {
		WindowManager m = mContext.getWindowManager();
		Dialog mDialog = new Dialog(mContext);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		Display d = m.getDefaultDisplay();

		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// isClose controls both outside taps and the back key, so false makes the dialog
		// dismissable only from code.
		mDialog.setCanceledOnTouchOutside(isClose);
		mDialog.setCancelable(isClose);
		mDialog.setContentView(view);
		// Width is read from getDefaultDisplay at call time, so a dialog built before a rotation
		// keeps the old width.
		p.width = (d.getWidth() * 1);
		dialogWindow.setAttributes(p);
		return mDialog;
	}
}
