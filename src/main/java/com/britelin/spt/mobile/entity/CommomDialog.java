/*
 * Builds a two-button confirmation dialog whose text is fixed before it is shown. The constructor
 * takes the content, theme and listener, and the chained setters store title and button text.
 * onCreate applies all of these when the dialog is first created. Because only onCreate reads
 * mTitle and mPositiveName, calling the setters after that point does not change the text on
 * screen.
 */
package com.britelin.spt.mobile.entity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.britelin.spt.mobile.R;

/**
 * Confirm dialog with title, message, cancel and confirm. Either button reports to the
 * OnCloseListener (confirm true/false); cancel also closes the dialog, confirm leaves that to the
 * listener.
 */
public class CommomDialog extends Dialog {

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    private final String mContent;
    private final OnCloseListener mListener;
    private String mTitle;
    private String mPositiveName;

    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        mContent = content;
        mListener = listener;
    }

    /** Confirm button text; empty keeps the default. */
    public CommomDialog setPositiveButton(String name) {
        mPositiveName = name;
        return this;
    }

    public CommomDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_dialog_commom);
        // Only taps outside are blocked; other cancelling stays at Dialog's default.
        setCanceledOnTouchOutside(false);
        TextView titleTV = (TextView) findViewById(R.id.ui_tv_commom_title);
        TextView contentTV = (TextView) findViewById(R.id.ui_tv_commom_content);
        TextView cancelTV = (TextView) findViewById(R.id.ui_tv_commom_cancel);
        TextView submitTV = (TextView) findViewById(R.id.ui_tv_commom_submit);
        contentTV.setText(mContent);
        // A null or empty title keeps the title text from the layout.
        if (!TextUtils.isEmpty(mTitle)) {
            titleTV.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mPositiveName)) {
            submitTV.setText(mPositiveName);
        }
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener runs before dismiss, with confirm false.
                    mListener.onClick(CommomDialog.this, false);
                }
                dismiss();
            }
        });
        submitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the confirm button does nothing and the dialog stays open.
                if (mListener != null) {
                    mListener.onClick(CommomDialog.this, true);
                }
            }
        });
    }
}
