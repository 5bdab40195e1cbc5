/*
 * Draws a page indicator: one small square per page in a row, plus a thumb square that moves with
 * a ViewPager's scroll offset. setupWithViewPager builds the squares and subscribes this view to
 * the pager. It must run before any page callback, because thumbView is only assigned there.
 */
package com.tencent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.util.DisplayUtil;

@QAPMInstrumented
public class IndicatorView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private ImageView thumbView;
    //需要指示的图片数量
    private int indicatorCount = 2;
    private int translationStep = DisplayUtil.dpToPx(getContext(), 8.0F);
    /**
     * Used as each square's width and height, not as a gap.
     */
    private int dotSpacing = DisplayUtil.dpToPx(getContext(), 6.0F);

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One grey dot a page, translationStep apart, and the white thumb over the current page's dot;
     * the thumb follows the pager from then on.
     */
    public void setupWithViewPager(ViewPager viewPager, int count) {
        indicatorCount = count;
        removeAllViews();
        // Runs count + 1 times. The last view, at margin 0, is the thumb, and because it is added
        // last it draws above the dots.
        for (int i = 0; i <= indicatorCount; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setBackgroundColor(i < indicatorCount ? 0x66FFFFFF : 0xFFFFFFFF);
            LayoutParams params = new LayoutParams(dotSpacing, dotSpacing);
            params.leftMargin = i < indicatorCount ? i * translationStep : 0;
            addView(dot, params);
            thumbView = dot;
        }
        // Removing first keeps repeated setup from registering this listener twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        onPageScrolled(viewPager.getCurrentItem(), 0, 0);
    }

    //监听页面翻动，在ViewPager滑动时会实时向该方法传入ViewPager的当前位置
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // If translationStep is 24 px, page 1 half-way to page 2 gives (1 + 0.5) × 24 = 36 px.
        int offset = (int) ((position + positionOffset) * translationStep);
        thumbView.setTranslationX(offset);
    }

    //监听翻页
    @Override
    public void onPageSelected(int position) {
        // Only instrumentation hooks run here; the thumb moves in onPageScrolled alone.
        QAPMActionInstrumentation.onPageSelectedEnter(position, this);
        QAPMActionInstrumentation.onPageSelectedExit();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
