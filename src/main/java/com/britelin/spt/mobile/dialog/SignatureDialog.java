/*
 * Lets the user draw a signature with a finger and saves it as an image. Builder.show creates and
 * shows the dialog, and onCreate adds a PadView to the layout's frame and wires clear, cancel and
 * OK. PadView builds one Path across all strokes and keeps an mEmpty flag. OK refuses an empty pad
 * and calls save, which renders the path through toBitmap and writes it under the app's files
 * directory. Only after a successful write does it dismiss and pass the path on. A failed save
 * shows a toast and keeps the dialog open, so the drawing is not lost.
 */
package com.britelin.spt.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.NewForensicsDetailSaveActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Hand-signature pad. OK saves the drawing as a PNG in the app's files and hands its absolute
 * path to the SignListener; clear wipes the pad.
 */
public class SignatureDialog extends Dialog {
    private final NewForensicsDetailSaveActivity.SignListener mListener;
    private PadView mPad;

    /**
     * Private, so instances come only from Builder.show.
     */
    private SignatureDialog(Context context, NewForensicsDetailSaveActivity.SignListener listener) {
        super(context);
        mListener = listener;
    }

    public static class Builder {
        private final Context mContext;
        private final NewForensicsDetailSaveActivity.SignListener mListener;

        public Builder(Context context, NewForensicsDetailSaveActivity.SignListener listener) {
            mContext = context;
            mListener = listener;
        }

        public void show() {
            new SignatureDialog(mContext, mListener).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_dialog_signature);
        // A fresh pad is created in code each time onCreate runs; the button handlers that use
        // mPad are wired only after it exists.
        mPad = new PadView(getContext());
        ((FrameLayout) findViewById(R.id.ui_fl_sign_pad)).addView(mPad);
        findViewById(R.id.ui_tv_sign_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPad.clear();
            }
        });
        findViewById(R.id.ui_tv_sign_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.ui_tv_sign_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness rests only on mEmpty, which the first ACTION_DOWN sets, so a single
                // tap already counts as a signature.
                if (mPad.isEmpty()) {
                    Toast.makeText(getContext(), R.string.ui_sign_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = save();
                if (path == null) {
                    Toast.makeText(getContext(), R.string.ui_sign_save_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                if (mListener != null) {
                    mListener.onSignImage(path);
                }
            }
        });
    }

    /** Writes the pad as PNG into files/signature/; returns the absolute path or null. */
    private String save() {
        File dir = new File(getContext().getFilesDir(), "signature");
        // The exists check skips mkdirs when the folder is already there; if creating it fails,
        // save returns null and OK shows the failure toast.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The millisecond timestamp gives each save its own file name, so earlier signature files
        // are left in place.
        File file = new File(dir, "signature_" + System.currentTimeMillis() + ".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            mPad.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on both the success and failure paths; a close error is ignored
            // because the return value is already decided.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Drawing surface: black strokes on white. */
    static class PadView extends View {
        private final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean mEmpty = true;

        PadView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            // The stroke is 6 dp converted to pixels by display density, so a density of 2.0 gives
            // 12 px.
            mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // moveTo starts a separate subpath, so strokes are not joined to each other.
                    // The zero-length lineTo makes a lone tap draw a dot through the round cap.
                    mPath.moveTo(event.getX(), event.getY());
                    mPath.lineTo(event.getX(), event.getY());
                    mEmpty = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPath.lineTo(event.getX(), event.getY());
                    break;
                // UP and other actions add nothing; the path keeps every stroke until clear.
                default:
                    break;
            }
            invalidate();
            // Returning true claims the gesture, so MOVE events keep arriving after DOWN.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(mPath, mPaint);
        }

        boolean isEmpty() {
            return mEmpty;
        }

        void clear() {
            mPath.reset();
            mEmpty = true;
            invalidate();
        }

        Bitmap toBitmap() {
            // Each side is at least 1 px, because createBitmap rejects a zero width or height, as
            // before layout.
            Bitmap bmp = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            // The view's white background is not part of the path, so it is painted here;
            // otherwise the saved PNG would be transparent behind the strokes.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(mPath, mPaint);
            return bmp;
        }
    }
}
