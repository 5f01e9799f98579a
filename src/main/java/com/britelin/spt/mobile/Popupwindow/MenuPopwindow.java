package com.britelin.spt.mobile.Popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britelin.spt.mobile.R;

import java.util.List;

/**
 * Drop-down menu of icon + text rows. The list adapter's getItem returns the MenuPopwindowBean of
 * the row. showPopupWindow(anchor, column) drops it below the anchor, shifted right by
 * (column - 1) menu widths, so menus of the 1st, 2nd, 3rd tab land under their tab. The
 * constructor's which and root are kept by the caller's signature; placement comes from
 * showPopupWindow.
 */
public class MenuPopwindow extends PopupWindow {
    private final ListView mListView;
    private final int mWidth;

    public MenuPopwindow(Activity activity, final List<MenuPopwindowBean> list, int which, View root) {
        super(activity);
        final LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.ui_popup_menu, null);
        mListView = (ListView) content.findViewById(R.id.ui_lv_menu);
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.ui_item_popup_menu, parent, false);
                }
                MenuPopwindowBean bean = list.get(position);
                ((ImageView) convertView.findViewById(R.id.ui_iv_menu_icon)).setImageResource(bean.getIcon());
                ((TextView) convertView.findViewById(R.id.ui_tv_menu_text)).setText(bean.getText());
                return convertView;
            }
        });
        mWidth = activity.getResources().getDimensionPixelSize(R.dimen.ui_menu_width);
        setContentView(content);
        setWidth(mWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClick(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void showPopupWindow(View anchor, int column) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor, Math.max(0, column - 1) * mWidth, 0);
        }
    }
}
