/*
 * Builds a title-less dialog sized as fractions of the screen and shows it on demand. initDialog
 * must run before either showDialog, which otherwise hits a null dialog.
 */
package com.britelin.spt.mobile.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ShowDialog {
    public Dialog dialog = null;
    private Window dialogWindow;
    private WindowManager.LayoutParams p;
    private Display d;
    boolean flag = false;

    public ShowDialog() {

    }

    /**
     * context must be an Activity or the cast throws. For example, a 1080 x 1920 display with
     * widthx 0.8 and widthy 0.5 gives an 864 x 960 window.
     */
    public void initDialog(Context context, View view, double widthx, double widthy) {
        Activity activity = (Activity) context;
        WindowManager m = activity.getWindowManager();
        dialog = new Dialog(context);
        dialogWindow = dialog.getWindow();
        p = dialogWindow.getAttributes();
        d = m.getDefaultDisplay();
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        p.height = (int) (d.getHeight() * widthy);//屏幕高度*比例
        p.width = (int) (d.getWidth() * widthx); //屏幕宽度*比例
        dialogWindow.setAttributes(p);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public boolean showDialog(View view, String button) {
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        return flag;
    }

    public void showDialog() {
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }


}
