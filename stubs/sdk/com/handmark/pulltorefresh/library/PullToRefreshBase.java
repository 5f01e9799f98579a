// Stand-in for PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase): a vertical layout holding
// the refreshable view between a top and a bottom label; dragging past the edge and releasing starts a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final Labels header;
    private final Labels footer;
    private final float threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    private Labels pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = 48 * context.getResources().getDisplayMetrics().density;
        header = new Labels(context);
        footer = new Labels(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final Labels a = includeStart ? header : null;
        final Labels b = includeEnd ? footer : null;
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (a != null) a.pull = label;
                if (b != null) b.pull = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (a != null) a.refreshing = label;
                if (b != null) b.refreshing = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (a != null) a.release = label;
                if (b != null) b.release = label;
            }
        };
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!refreshing) track(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Unlike the library, the refreshable view does not slide with the finger and no event is
     * intercepted, so every event still reaches the children. Only the label at the pulled end
     * appears, switching to the release text once the drag passes the 48 dp threshold set in the
     * constructor.
     */
    private void track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null && dy > 0 && mode != Mode.PULL_FROM_END && !refreshableView.canScrollVertically(-1)) {
                    pulling = header;
                } else if (pulling == null && dy < 0 && mode != Mode.PULL_FROM_START && !refreshableView.canScrollVertically(1)) {
                    pulling = footer;
                }
                if (pulling != null) pulling.show(Math.abs(dy) >= threshold ? pulling.release : pulling.pull);
                break;
            case MotionEvent.ACTION_UP:
                if (pulling != null && Math.abs(dy) >= threshold) {
                    refreshing = true;
                    pulling.show(pulling.refreshing);
                    if (listener != null) {
                        if (pulling == header) listener.onPullDownToRefresh(this);
                        else listener.onPullUpToRefresh(this);
                    }
                } else if (pulling != null) {
                    pulling.setVisibility(GONE);
                }
                pulling = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pulling != null) pulling.setVisibility(GONE);
                pulling = null;
                break;
        }
    }

    /** The indicator shown above or below the refreshable view while pulling or refreshing. */
    private static final class Labels extends TextView {
        CharSequence pull = "";
        CharSequence release = "";
        CharSequence refreshing = "";

        Labels(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            setVisibility(GONE);
        }

        void show(CharSequence label) {
            setText(label);
            setVisibility(VISIBLE);
        }
    }
}
