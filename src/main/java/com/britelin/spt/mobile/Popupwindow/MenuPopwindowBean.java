/*
 * Plain holder read by MenuPopwindow's adapter: icon is the drawable resource id given to
 * setImageResource, and text is the row label.
 */
package com.britelin.spt.mobile.Popupwindow;

/**
 * One MenuPopwindow entry: icon drawable and label.
 */
public class MenuPopwindowBean {
    private int icon;
    private String text;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
