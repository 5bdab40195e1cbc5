/*
 * Keeps the content's top margin as the single position value: setTopMargin writes it into the
 * content's layout params, updates atMinMargin and reports it to the scroll listener.
 * onInterceptTouchEvent takes over a vertical drag once it passes the touch slop in a direction
 * the content can still move. onTouchEvent then moves the margin with the finger, clamped between
 * minTopMargin and the header height, and on release jumps straight to one end. setUpWithHeader
 * must run before dragging does anything.
 */
package com.tencent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A header and a content below it. Dragging the content up slides it over the header down to
 * minTopMargin (collapsed); dragging it down again, while canToggle allows, brings it back to the
 * header's bottom (expanded). On release it settles on the nearer end, the threshold deciding.
 */
public class ExpandableLayout extends FrameLayout {

    public interface OnLayoutScrollListener {
        void onLayoutScroll(int topMargin);
    }

    protected View headerView;
    protected boolean collapsed;
    /**
     * True whenever the last margin set is at or below minTopMargin, whether it came from a drag
     * or a release.
     */
    protected boolean atMinMargin;
    protected int minTopMargin;
    private int threshold;
    private int topMargin;
    private float lastY;
    private final int touchSlop;
    private OnLayoutScrollListener scrollListener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setUpWithHeader(ExpandableHeader header) {
        headerView = header;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Starts expanded: the content begins at the header's height from its layout params, or
        // else at its measured height, which is 0 before the first layout.
        setTopMargin(params != null && params.height > 0 ? params.height : header.getHeight());
    }

    public void setMinMargin(int minMargin) {
        minTopMargin = minMargin;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getMinMargin() {
        return minTopMargin;
    }

    public void setOnLayoutScrollListener(OnLayoutScrollListener listener) {
        scrollListener = listener;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public int getTopMargin() {
        return topMargin;
    }

    /** Whether a drag may move the content now. */
    public boolean canToggle() {
        // Checked only before taking over a downward drag; upward drags ignore it.
        return true;
    }

    /** A drag may move the content when list is scrolled to its top. */
    protected boolean canToggleWith(RecyclerView list) {
        // canScrollVertically(-1) is false when the list cannot scroll any further up, that is,
        // when it is at its top.
        return !list.canScrollVertically(-1);
    }

    void onHeaderHeightChanged(int height) {
        // While collapsed the content stays at minTopMargin, so a resized header only moves it
        // when expanded.
        if (!collapsed) {
            setTopMargin(height);
        }
    }

    private View content() {
        // The content is the first child that is not the header, so the order of children matters.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int maxTopMargin() {
        return headerView == null ? 0 : headerView.getLayoutParams() != null
                && headerView.getLayoutParams().height > 0 ? headerView.getLayoutParams().height : headerView.getHeight();
    }

    private void setTopMargin(int margin) {
        topMargin = margin;
        View content = content();
        // FrameLayout children normally carry MarginLayoutParams; with other params the content
        // stays put, while topMargin and the listener still change.
        if (content != null && content.getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) content.getLayoutParams()).topMargin = margin;
            content.requestLayout();
        }
        atMinMargin = margin <= minTopMargin;
        if (scrollListener != null) {
            scrollListener.onLayoutScroll(margin);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && headerView != null) {
            float dy = ev.getY() - lastY;
            // Up needs a move beyond the slop toward the top while the content is above
            // minTopMargin; down needs room below the header height and canToggle.
            boolean up = dy < -touchSlop && topMargin > minTopMargin;
            boolean down = dy > touchSlop && topMargin < maxTopMargin() && canToggle();
            if (up || down) {
                // Resetting lastY here makes onTouchEvent's first step start from this point
                // rather than from the down position.
                lastY = ev.getY();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Follows the finger one to one; for example, margin 300 and a 40 px upward step
                // give 260, which is then clamped.
                int next = (int) (topMargin + event.getY() - lastY);
                lastY = event.getY();
                setTopMargin(Math.max(minTopMargin, Math.min(maxTopMargin(), next)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // For example, with min 100, threshold 150 and header 400, a release at 240
                // collapses to 100 and a release at 260 expands to 400.
                collapsed = topMargin < minTopMargin + threshold;
                setTopMargin(collapsed ? minTopMargin : maxTopMargin());
                return true;
            default:
                // Returning true for every action keeps this view receiving the rest of the
                // gesture.
                return true;
        }
    }
}
