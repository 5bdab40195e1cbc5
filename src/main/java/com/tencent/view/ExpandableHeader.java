/*
 * A header whose height requests are clamped to at least the threshold and then passed to a parent
 * ExpandableLayout, which moves its content only while expanded.
 */
package com.tencent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The header above an ExpandableLayout's content. Its height can be set, but never below the
 * threshold; while the layout is expanded, the content starts where the header ends.
 */
public class ExpandableHeader extends FrameLayout {
    /**
     * Zero until setThreshold is called, so heights are not clamped before that.
     */
    private int threshold;

    public ExpandableHeader(Context context) {
        this(context, null);
    }

    public ExpandableHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setHeight(int height) {
        // For example, with threshold 120, setHeight(80) becomes 120.
        height = Math.max(height, threshold);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params the height is not applied, but a parent ExpandableLayout is still
        // told.
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
        if (getParent() instanceof ExpandableLayout) {
            ((ExpandableLayout) getParent()).onHeaderHeightChanged(height);
        }
    }
}
