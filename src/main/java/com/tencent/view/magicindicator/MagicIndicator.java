/*
 * Holds at most one CommonNavigator as its only child, filling it, and forwards the pager's scroll
 * and selection calls to it; with no navigator these calls do nothing. ViewPagerHelper.bind is
 * what feeds these calls from a ViewPager.
 */
package com.tencent.view.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.view.magicindicator.commonnavigator.CommonNavigator;

/**
 * The tab bar above a pager: it hosts a navigator and passes the pager's scrolling on to it.
 */
public class MagicIndicator extends FrameLayout {

    private CommonNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        // Setting the same navigator again does nothing, so its views are not removed and added
        // back.
        if (this.navigator == navigator) {
            return;
        }
        // Clears the old navigator first; passing null leaves the indicator empty.
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public CommonNavigator getNavigator() {
        return navigator;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }
}
