/*
 * Keeps per-page arrays of stroke bitmaps and background bitmaps, sized by setPages; BoardView
 * creates the stroke bitmaps once it knows its width and then asks DoodleDelegate to replay the
 * session's images and actions. The paint, actionPage and lastX/lastY are shared by local and
 * remote drawing: getActionAtrr sets them and getActionPosition draws from the last point. Local
 * touches therefore restore their own attributes before each point, because remote callbacks may
 * change them in between. The buttons page through the pages, toggle the eraser, clear the current
 * page locally and remotely, or stop and close.
 */
package com.cyvabex.cloud.jusdoodle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.britelin.spt.mobile.R;

/**
 * The doodle screen DoodleDelegate starts (extra PAGE_COUNT) and reports to as its Callback. Each
 * page has a stroke layer over its background image. Local strokes are drawn and sent through
 * DoodleDelegate (createAction, setActionAttr, addActionPosition, sendAction); remote and replayed
 * strokes arrive as getActionAtrr followed by getActionPosition per point.
 */
public class DoodleActivity extends Activity implements DoodleDelegate.Callback, View.OnClickListener {
    private static final int BRUSH_COLOR = 0xFFE53935;
    /**
     * Never below 1 after setPages; curPage is a 0-based index within it.
     */
    private int pageCount = 1;
    private int curPage = 0;
    /**
     * Sequence number passed to setActionAttr; it goes up by one for each local stroke started.
     */
    private int seqNo = 0;
    private boolean erasing = false;
    private Bitmap[] strokes;
    /**
     * A page's entry stays null until recvImage decodes an image for it, and onDraw then skips it.
     */
    private Bitmap[] backgrounds;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Page that the points handed to getActionPosition belong to; set by the latest getActionAtrr
     * call.
     */
    private int actionPage;
    /**
     * End of the previous segment; the next point joins from here unless its index is 0.
     */
    private float lastX, lastY;
    private BoardView board;
    private TextView pageTV;
    private TextView eraseTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doodle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        pageTV = (TextView) findViewById(R.id.doodle_page);
        eraseTV = (TextView) findViewById(R.id.doodle_erase);
        findViewById(R.id.doodle_prev).setOnClickListener(this);
        findViewById(R.id.doodle_next).setOnClickListener(this);
        findViewById(R.id.doodle_clean).setOnClickListener(this);
        findViewById(R.id.doodle_close).setOnClickListener(this);
        eraseTV.setOnClickListener(this);
        board = new BoardView(this);
        ((FrameLayout) findViewById(R.id.doodle_board)).addView(board);
        // Before layout the board width is 0, so this only sizes the arrays; onSizeChanged later
        // creates the layers and starts the replay.
        setPages(getIntent().getIntExtra(DoodleDelegate.PAGE_COUNT, 1));
        // Registered after setPages, so callbacks find pageCount and the page arrays already set.
        DoodleDelegate.setCallback(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without the extra, the current page count is kept. setPages still replaces every page
        // bitmap, dropping what was drawn, and recreates and replays the layers if the board is
        // laid out.
        setPages(intent.getIntExtra(DoodleDelegate.PAGE_COUNT, pageCount));
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points here, so a newer instance that registered itself is
        // left in place.
        if (DoodleDelegate.getCallback() == this) {
            DoodleDelegate.setCallback(null);
        }
        super.onDestroy();
    }

    private void setPages(int count) {
        // A count of 0 or less becomes one page. curPage is clamped, e.g. page index 4 with a new
        // count of 3 becomes 2.
        pageCount = Math.max(count, 1);
        strokes = new Bitmap[pageCount];
        backgrounds = new Bitmap[pageCount];
        curPage = Math.min(curPage, pageCount - 1);
        if (board.getWidth() > 0) {
            board.prepare(board.getWidth());
        }
        showPage();
    }

    private void showPage() {
        pageTV.setText((curPage + 1) + "/" + pageCount);
        board.invalidate();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.doodle_prev || id == R.id.doodle_next) {
            // Example: on page 0, prev gives -1 and is ignored; with 3 pages, next moves to 1, and
            // the delegate is told of the new page.
            int page = curPage + (id == R.id.doodle_next ? 1 : -1);
            if (page >= 0 && page < pageCount) {
                curPage = page;
                DoodleDelegate.selectPage(curPage);
                showPage();
            }
        } else if (id == R.id.doodle_erase) {
            erasing = !erasing;
            // The label names the tool that the next tap switches to.
            eraseTV.setText(erasing ? "画笔" : "橡皮擦");
        } else if (id == R.id.doodle_clean) {
            DoodleDelegate.sendCleanAction(curPage);
            // The clear is sent out first and then applied here through the same method that
            // remote clears use.
            recvCleanAction(curPage);
        } else if (id == R.id.doodle_close) {
            DoodleDelegate.stopDoodle();
            finish();
        }
    }

    // Starts a stroke: the page, brush and type apply to the points that follow.
    @Override
    public void getActionAtrr(int actionType, int pageId, float brushWidth, int brushColor) {
        actionPage = pageId;
        // Erase strokes are four times as wide (a 4 px brush erases 16 px) and use CLEAR, which
        // makes layer pixels transparent so the background shows through. Draw strokes reset the
        // mode to null.
        paint.setStrokeWidth(actionType == DoodleDelegate.ACTION_ERASE ? brushWidth * 4 : brushWidth);
        paint.setColor(brushColor);
        paint.setXfermode(actionType == DoodleDelegate.ACTION_ERASE ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    @Override
    public void getActionPosition(int i, float x, float y, boolean isLast, boolean isHistoryAction) {
        Bitmap layer = layer(actionPage);
        if (layer != null) {
            // For point 0 a zero-length line is drawn, which with the round cap leaves a dot;
            // later points join from lastX/lastY. Points for a page outside the range are not
            // drawn, but they still move lastX/lastY.
            new Canvas(layer).drawLine(i == 0 ? x : lastX, i == 0 ? y : lastY, x, y, paint);
        }
        lastX = x;
        lastY = y;
        // Only the last point of a stroke on the shown page redraws the board, so a stroke
        // arriving point by point repaints once.
        if (isLast && actionPage == curPage) {
            board.invalidate();
        }
    }

    @Override
    public void recvImage(String fileName, String filePath, int pageId) {
        if (pageId >= 0 && pageId < pageCount) {
            // decodeFile gives null for an unreadable file, which leaves the page without a
            // background.
            backgrounds[pageId] = BitmapFactory.decodeFile(filePath);
            board.invalidate();
        }
    }

    @Override
    public void recvCleanAction(int pageId) {
        Bitmap layer = layer(pageId);
        if (layer != null) {
            layer.eraseColor(Color.TRANSPARENT);
            board.invalidate();
        }
    }

    @Override
    public void selectPageAction(int pageId) {
        if (pageId >= 0 && pageId < pageCount) {
            curPage = pageId;
            showPage();
        }
    }

    private Bitmap layer(int pageId) {
        // Null before the arrays exist, before the layers are created, or for a page outside
        // 0..pageCount-1.
        return strokes != null && pageId >= 0 && pageId < pageCount ? strokes[pageId] : null;
    }

    /** The drawing board: background and stroke layer of the current page; touches draw and send strokes. */
    private class BoardView extends View {
        /**
         * Attributes of the local stroke in progress, kept so each move can restore them after
         * remote strokes change the shared paint and last point.
         */
        private int touchType, touchPage;
        private float touchWidth, touchX, touchY;

        BoardView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
        }

        // The canvas is the view's width at 16:9 (DoodleDelegate.setCanvas); strokes are kept in it.
        void prepare(int width) {
            // Every page layer is recreated empty and the session's images and actions are
            // requested again, so earlier strokes are redrawn into the new layers; e.g. width 720
            // gives 720×1280 layers.
            DoodleDelegate.setCanvas(width);
            for (int i = 0; i < pageCount; i++) {
                strokes[i] = Bitmap.createBitmap(width, width * 16 / 9, Bitmap.Config.ARGB_8888);
            }
            DoodleDelegate.getImageByParseSession();
            DoodleDelegate.getActionByParseSession(true);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Layers are rebuilt only when the width changes, so a change of height alone keeps
            // what was drawn.
            if (w > 0 && w != oldw) {
                prepare(w);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (backgrounds[curPage] != null) {
                // The background is stretched into the same width×16/9 rectangle as the stroke
                // layer, so stroke coordinates line up with the image.
                canvas.drawBitmap(backgrounds[curPage], null, new Rect(0, 0, getWidth(), getWidth() * 16 / 9), null);
            }
            if (strokes[curPage] != null) {
                canvas.drawBitmap(strokes[curPage], 0, 0, null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int type = erasing ? DoodleDelegate.ACTION_ERASE : DoodleDelegate.ACTION_DRAW;
                    // 4 density-independent pixels in pixels, e.g. 12 px at density 3.
                    float width = getResources().getDisplayMetrics().density * 4;
                    DoodleDelegate.createAction();
                    // The stroke's attributes go to the delegate and are applied locally at once;
                    // the same values are kept for drawTouch.
                    DoodleDelegate.setActionAttr(type, seqNo++, curPage, width, BRUSH_COLOR);
                    getActionAtrr(type, curPage, width, BRUSH_COLOR);
                    touchType = type;
                    touchPage = curPage;
                    touchWidth = width;
                    DoodleDelegate.addActionPosition(x, y);
                    // Index 0 starts the stroke with a dot at the touch point rather than joining
                    // an earlier stroke.
                    getActionPosition(0, x, y, false, false);
                    touchX = x;
                    touchY = y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    DoodleDelegate.addActionPosition(x, y);
                    drawTouch(x, y);
                    return true;
                case MotionEvent.ACTION_UP:
                    DoodleDelegate.addActionPosition(x, y);
                    drawTouch(x, y);
                    // The points collected since createAction are sent as one stroke when the
                    // finger lifts.
                    DoodleDelegate.sendAction();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        // Draws the next point of the local stroke with its own page, brush and last point.
        private void drawTouch(float x, float y) {
            // A remote stroke may have changed the paint and the last point since the previous
            // move, so both are restored; index 1 with isLast true joins from the previous touch
            // and redraws at once.
            getActionAtrr(touchType, touchPage, touchWidth, BRUSH_COLOR);
            lastX = touchX;
            lastY = touchY;
            getActionPosition(1, x, y, true, false);
            touchX = x;
            touchY = y;
        }
    }
}
