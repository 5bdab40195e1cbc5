/*
 * Extends the framework list with an edge-glow switch and a cap on vertical over-scroll taken from
 * overScrollDistance, and declares a size-change callback type.
 */
package com.tencent.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list the app's own list views build on: Android's list with a switch for its edge glow and
 * an over-scroll distance, and a size-change callback type.
 */
public class ListView extends android.widget.ListView {

    /** How far the list may be pulled past its ends, in pixels. */
    protected int overScrollDistance;

    public ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEdgeEffectEnabled(boolean enabled) {
        // OVER_SCROLL_IF_CONTENT_SCROLLS shows the glow only when the content is taller than the
        // list.
        setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The vertical limit is the smaller of the framework's value and overScrollDistance. That
        // field is 0 unless set, so by default the list cannot be pulled past its ends; for
        // example, a framework limit of 200 still becomes 0.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                Math.min(maxOverScrollY, overScrollDistance), isTouchEvent);
    }

    public interface OnSizeChangeListener {
        /**
         * Besides the usual new and old sizes, it reports whether the orientation changed and
         * which orientation is current.
         */
        void onSizeChanged(int w, int h, int oldw, int oldh, boolean orientationChanged, int orientation);
    }
}
