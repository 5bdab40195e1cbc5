/*
 * Wraps the framework gallery to report the start and end of each swipe. onScroll sets the
 * scrolling flag and calls onScrollStart on the first scroll of a gesture; onTouchEvent clears it
 * on finger up or cancel and calls onScrollEnd. Both report the selected position at that moment.
 * It can also measure MATCH_PARENT items to the gallery's full size.
 */
package com.tencent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The gallery the app's picture browsers build on: Android's gallery that also tells when a
 * swipe starts and ends.
 */
public class Gallery extends android.widget.Gallery {

    private OnScrollListener scrollListener;
    /**
     * True from the first onScroll of a gesture until that gesture's up or cancel; this limits
     * onScrollStart to once per swipe.
     */
    private boolean scrolling;
    private boolean supportMatchParent;

    public Gallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /** Items laid out with MATCH_PARENT fill the gallery instead of wrapping their content. */
    public void setSupportMatchParent(boolean support) {
        supportMatchParent = support;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (supportMatchParent) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getLayoutParams() != null && child.getLayoutParams().width == LayoutParams.MATCH_PARENT) {
                    // After super has measured the gallery, items asking for MATCH_PARENT width
                    // are measured again, exactly to the gallery's measured width and height.
                    child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            }
        }
    }

    /** Whether the gallery used the back key itself; it has no state of its own to leave. */
    public boolean consumeBackPress(boolean animate) {
        // Always false, so callers go on with their own back handling.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!scrolling) {
            scrolling = true;
            if (scrollListener != null) {
                scrollListener.onScrollStart(getSelectedItemPosition());
            }
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, so the gesture's last movement is handled before onScrollEnd reads the
        // selected position.
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        // A tap with no scroll leaves scrolling false, so no end is reported.
        if (scrolling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            scrolling = false;
            if (scrollListener != null) {
                scrollListener.onScrollEnd(getSelectedItemPosition());
            }
        }
        return handled;
    }

    public interface OnScrollListener {
        void onScrollStart(int position);

        void onScrollEnd(int position);
    }

    /** Where an item stands: the one on screen or one beside it. */
    public enum ItemState {
        SHOWN, HIDDEN
    }

    /** Told when an item view can be reused. */
    public interface RecycleListener {
        void onRecycled(View view);
    }

    /** Told when an item view is bound to its position. */
    public interface ViewCallback {
        void onViewBound(int position, View view);
    }
}
