/*
 * Keeps one dot child per adapter page. rebuild clears and recreates the dots when the pager or
 * adapter is set, or when the adapter reports a change, then marks the pager's current item. The
 * page-change listener recolours the dots on each page selection. The setters may be called in
 * either order: without a pager rebuild marks position 0, and without an adapter it shows no dots.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a pager, one a page, the current one highlighted; it follows the pager's
 * page and its adapter's page count.
 */
public class PagerIndicator extends LinearLayout {

    /** A pager adapter whose page count the indicator follows. */
    public abstract static class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    }

    private ViewPager viewPager;
    private PagerAdapter adapter;

    /**
     * Registered only with the current adapter; setViewPagerAdapter moves it from the old adapter
     * to the new one.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        rebuild();
    }

    public void setViewPagerAdapter(PagerAdapter pagerAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = pagerAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        // 6dp, for example 12px at density 2; margins of half that on each side leave one dot's
        // width between neighbours.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        // Without a pager the first dot is marked.
        select(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets a new oval drawable; a position outside 0..count-1 leaves every dot in
            // the unselected colour.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? Color.rgb(0x55, 0x41, 0xE6) : Color.rgb(0xC8, 0xCC, 0xD8));
            getChildAt(i).setBackground(shape);
        }
    }
}
