/*
 * A ViewPager whose swiping is off unless setEnableSlide(true) has been called. While it is off,
 * both touch methods return false, so drags neither turn pages nor are consumed here.
 */
package com.tencent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/*
 * 定义非可滑动的viewpager.
 */
public class MyViewPager extends ViewPager {

    /**
     * Starts false, so a newly built pager ignores swipes until it is enabled.
     */
    private boolean slideEnabled = false;

    public MyViewPager(Context context) {
        super(context);
        init();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    public void setEnableSlide(boolean isEnable) {
        slideEnabled = isEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideEnabled) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }


}
