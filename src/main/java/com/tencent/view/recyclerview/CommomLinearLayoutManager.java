/*
 * A linear layout manager with a switch that turns vertical scrolling off while leaving the layout
 * itself unchanged.
 */
package com.tencent.view.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A vertical linear layout manager whose scrolling can be switched off. */
public class CommomLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public CommomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // RecyclerView asks this before scrolling vertically, so false stops vertical scrolling;
        // true still defers to the parent's orientation check.
        return scrollEnabled && super.canScrollVertically();
    }
}
