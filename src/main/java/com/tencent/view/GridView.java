/*
 * Adds two controls to the framework grid: a cap on fling speed, applied as a velocity scale, and
 * a call that ends a running fling.
 */
package com.tencent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

/**
 * The grid the app's own grids build on: Android's grid that can stop a fling at once and cap
 * its fling speed.
 */
public class GridView extends android.widget.GridView {

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scales flings so that the fastest one goes at most velocity pixels per second. */
    public void setMaximumVelocity(int velocity) {
        int systemMax = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        // For example, a system maximum of 8000 and a velocity of 4000 give scale 0.5. A velocity
        // above the system maximum gives 1, so flings are never sped up.
        setVelocityScale(Math.min(1f, velocity / (float) systemMax));
    }

    public void stopScroll() {
        // A zero-distance smooth scroll ends any fling in progress.
        smoothScrollBy(0, 0);
    }
}
